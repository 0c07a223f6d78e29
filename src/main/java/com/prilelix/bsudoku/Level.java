/*
 * Supplies the fixed puzzle strings for difficulties 5 to 8 and tracks which puzzles and
 * difficulty rows the player has unlocked. getLevel picks a string from a table indexed by
 * difficulty minus 5 and then by puzzle number. Unlock state lives in the inherited unlocked
 * array: unlock writes one cell of it, levelIsUnlocked reads one cell, and rowIsUnlocked combines
 * ten cells of the row below. unlock compares rowIsUnlocked for the next difficulty before and
 * after its write, and so reports only when a whole new row has just opened.
 */
package com.prilelix.bsudoku;

import android.util.Log;

/**
 * Overrides the inherited level lookup and unlock methods with the tables and index ranges defined
 * here; the unlocked array used below is declared in the superclass.
 */
public class Level extends com.prilelix.sudoku.Level {

	// 5
	private static final String LEVEL_5_0 = "50e000nc000gimo0pkjac0l0m000hbfgigmhn0iop0f00dkc0iodp000g0b0000000lk00ba00ghp00i000o0l0mcbie0hj00bhi00000cn0dkam00000j0hi0ak0n0d0hij00e00fpdkc0bm0bp0c0g0e0inf000edno0fkl0cbmj0hamfc0dh00al0o00000000h00np0cal0oel00fo0baim0gp0kdoa0000le0kfbgij0000hmd0000l0abf0";
	private static final String LEVEL_5_1 = "500dn00of00c000jb0k00jcpno0glafhd0chb0gk00j0nl0eo000flb0ip00hk0n0d00hk000nfpg0000f0eac0l0hm000dkng0mkn0hpd00cfjo0000imfd0ae0jh000ma0penjk0000god0ke000ic0m0j0pbl0h0bjo0gmc00a0e0k00g000bh0nokjm0i00peg0fo000m0000000000n0000eb0gfidflbh0jgc0pok0a0jogd0a000hf0nip";
	private static final String LEVEL_5_2 = "5afjcneg0mh0op0bd0mi0ob0cfg0akhnl00p0fhl0in0d0mae000000i0kp000ojf0jkdh0fl0mina00b0nlma00doeghfk00ec0fg00p000k0000goai0n0m00000lc00b0aejk00f00n0d0cpmolg0fai000bh0000hm000lb0p0jgc0in00pc0e00gmf00000bcf00gk00hdp0jl0n00000dpf00000k0p00a0ncomb0fi0e0gp0o0ja0i0c0n";
	private static final String LEVEL_5_3 = "50l0000000n0000ip0gf00epa0i00000l000k00dbmh0ogfc0j000fm0000lph000b0kimd00jf00ng0a0po00j0e0ghmlibcl00cip0fab000kemgan0cbkoe0i0fphjf0gjoh00nkde0m0bhb0np0c0ij0aoe0k00ia0k0000bg00nhko00j000p0cha00gi0a0domp0c0jk0l0m0bpg0ichdnkeja0c0e00f0k00gi000do0h0na0j0pml0000";
	private static final String LEVEL_5_4 = "5am0bl0000fg0o0000fi0mhn00pcd0gebne000bk00ao00fmiog0h0apf000icln0ihlkf0m0a0bcgd0n0d0j00000g000ch000geh0l0fi0nb0pa0pncjogadmhlek0fln00e0djh0000i0ckj0o00c0000m0n0g0ie00kom0n0gj0blcbd0pfhn00j0mea00lj0id0b0km0n00hhafi000le0n0kbg000b0g0a00000f00e00omkneh0000i000";
	private static final String LEVEL_5_5 = "500000h0of0nibe0p0h000gi0o00p0ald0inpefdmhlb0c0jg0k00b00cadej0m0i00hk00ad0pi0jlfo0bc0po00njal0g00d00lje0i0kh0m0000nf0clm0ge0dkbia000dikeg0000a0mj0lia00000000e0g0ngm0djcbko0a0ip0k0ph000l00g000c0h0lif0b0d00gp000o0k000jp0hleifb0000b0c0a0fm0g0dn0md000h0pbjnlcak";
	private static final String LEVEL_5_6 = "500ka0000fhdi00p00nmhp00l00jo000il000if0hm00bndjefd0j00g0el0p0hmo0p00h0fgl0oadm00g000obe0000fhcia0e0f0il0h00mobn0kihoamn00e0000lf000inp0d0f0eljgbd0e0gl00kjin0p00000000hfd0b0000mcj0000iagpm0eno0ifjcl0am0deg00h0pab0fh000m000edg0ldec0pinbhk00f0m0g0edb00a000o0l";
	private static final String LEVEL_5_7 = "500h00l0di0o0gfkanfaogi0elk0bmpj0p00d0ofb000glh000kgl0a000000cio00b0f0cal00m000gjkp0jmg000alne0i0le00bf0ok0j00mcp0ao0i0ek00p0h00l0i00o0kca00000hgm0f00h0gjnbl0d0chceg0mb00i0fp000d0p0fn0jg0k00ebmod0e000n00f0jc0ianb0ceh0p00dko0f0000dp000oia00me00lpj0oimb00n0dh";
	private static final String LEVEL_5_8 = "50000ja0000fgdipb00a0b0i0j0mpe0gopigef0lhb0a0n0k0000o0d00il0na0hfm0pdhg000000oaf0bg0loi0000cf00dpjkc000md000ebh0i0hoiplken000g0000ne0i0f0db00po0kajl00koc00nhm0000d0f0pnma0jocg00hokm0b0gcep0lf0jla0jc00i0pk00nog000b000f000l00m00m0kdn00f000hpbee0f0kjbomnh0i0c0";
	private static final String LEVEL_5_9 = "5m0nhekof0plabgdijdea0nb00f0000c00000id0000c0aj0e0i0pa00ldkemn0f0ca0fol000n000dhkp0jo0bg0000000al000g0j0hcm00op000ml0kpdnej000c00lj00g0i0pc0h0e00b0000ecdla0j0ik000m0naf0b0k0dhlo00g0l0pb0i0dcmjaa0cmdine00hkpbo0okplj00cm000e0n000djb0000ogplfic00fi0g0o00jch000";
	/**
	 * The position in this array is the puzzle number passed to getLevel, so LEVEL_5_3 is returned
	 * for number 3.
	 */
	private static final String[] LEVELS_5 = { LEVEL_5_0, LEVEL_5_1,
			LEVEL_5_2, LEVEL_5_3, LEVEL_5_4, LEVEL_5_5, LEVEL_5_6, LEVEL_5_7,
			LEVEL_5_8, LEVEL_5_9 };

	// 6
	private static final String LEVEL_6_0 = "600e000n000000afd0jf0da000000g000hg00ib00000l00o0ad00opm0c0000eih0k0b00e0f0do000000g0k0li0c0b0h0e00lcp0j000k00000d00i00o00m0e0p000oke000lg00np0mi000n000jodi00c0b000l0o0m000j000nmbhjc0in0lefk00000od0nf00gbp0m0cp0i00l0ke0o0000000b0j0g0000cd0p0j0a0b0c0000de00k";
	private static final String LEVEL_6_1 = "6f0ad0i0nh0000ejp000nc00f000a00000op00ah0me0j00flh0g0k00pn00l000mbnfho000i000000g00000d000hanmb0000i00pjk0l00odeh0l000000000e0j000j0b00mh0igpc000mch000f0k000g0aj0p0f0c0j00000l0ea0o00nd000fcb000p000bfnlgj00000a0gl0000af00000h0n000000m000h00pced00hkpc00n0f0i0";
	private static final String LEVEL_6_2 = "6m0b00n0o0e00p0a00d0lc00k0if00000naok00l00gp00ce0000c0b0h000ogk0m00a0o000gdb0000jji0mb0f000k0egc0000000cg00000mn00l0p00000000of0000ig0k0000n00h0l00ch0pg0o0l000m0kp0n0f0m00a0db0g0b0ad00j000g00po00d000k00l000p0f000o0m00i0d0kag00kejh0ic0f00000np0lb0gj0e00k00hc";
	private static final String LEVEL_6_3 = "6k0e00000jbn00d00cl00j0kph0ga000eif0p000g0lce000000000h0d0p000c0m0mdak0bl0oi00000e0000j000c00000ibgo0f0n00000a0000c00op00f0e0hjb00egk0lf0c0p0d0o0hb000mc0g0l0ei00m0fndg0ob00000000000n00e00ai0hmg0j0000l00000i0fo0000e0p00i00k0j0po0cb0i0e00f000hfni00o0k0000mba0";
	private static final String LEVEL_6_4 = "6ef0jak000o00000p00c0eodjp000l00nk00000l00jmb0geo0000b0fhn0ec00m000de000l0f0a0i0bh000k000gm0p00c0000000ip0dk0e00jb0000c0fjli0op00000i000000o0a0ph00o00j0i00g0c00d0mecnpk000b0i0000np000ho00cl0ejm000d0n000000h0000e0lih0m0bf00j00moh0jdek0c00pn0000bf00000k0000a0";
	private static final String LEVEL_6_5 = "6i0000g0m0b000a00m000eji0dg0l0n0codlc0000k0a000g00p0nk0cfh0j00b00000kao0b0000p00hbj000e0np0c0dfao000hl0fi0a0j0kb00l000000000ei0j00n0di0b00ke0000j00a00lhg000000f00gjf0me0i0000hkn00e0ofk00h0g0m00a0di00gc0p0hfjn00hn0j000a0k00em0j0b0p0d00000h000000000a00000o00b";
	private static final String LEVEL_6_6 = "60i0000n00000lgdh00lk0m0po0h00c00hdm0o00ji00k000e000ah0ig00j0000000000i0e00000h00moa0n0cbj0d0e0f0l00hdf000mpc00gi0c00k0hl00000obp0e0jck00h00d00000hdmg0ofp0ln0jc00l0fj00d000000000kp000000bij000000kn0e00m000f0o00ahg0b0000o00i0jej00lg0n0c000a0bbmf0000h0an0k0e0";
	private static final String LEVEL_6_7 = "6k000li0m0je000bpf0lmn0o00d000j0gjpic0k0a000000n0a000cjg0h00m00il00000l0h0000n0o0c000e00ig0k00f000000a00jo0mf00000anif00o00jeg0p0nj0bko000gl0a0hd00p00000eh00c0mo00000000fm0o00gbde000galj00c0if00d00b0h0000pl0000h0pj000000dec0m0ka00dm000hl0g0000f00a00b0g0h00n";
	private static final String LEVEL_6_8 = "60gjemi0af00o000bhm0n00000be0000i0d0af000k00p0h0nl0pokh0gi00n000000o0je0c00a000000h000m0p0000o00l000i0n000000j0c000mla0gf0h000ki00cabpd0m0e0000g0000m00fo0000be000le0i0000c0g00p0p0hke00jb0mif0ld000j000kegd00nh0e0nh00c0m0b00fo00f0po00hl0n00g0000k00000aj00p0ec";
	private static final String LEVEL_6_9 = "6a000lkb0f0m0gi0p0d00ac0j000efb0o0b0od00000c00aljj000000p0000mhe0fah00d0g00pl0j000p00m000b00na0fel0idfa0000o00ghn0n00000000f00m0000c0pi000mbk00000odk0g000cef000i0000h0k00n00l0000l0j0mdoi000n00kbip0000melnc00afofk0j0la0b0me0000000i0c0a00000o00g0l0be0j0000000";
	private static final String[] LEVELS_6 = { LEVEL_6_0, LEVEL_6_1,
			LEVEL_6_2, LEVEL_6_3, LEVEL_6_4, LEVEL_6_5, LEVEL_6_6, LEVEL_6_7,
			LEVEL_6_8, LEVEL_6_9 };

	// 7
	private static final String LEVEL_7_0 = "70000ki0000co000f0000n0jc0l00a0m00nap0o0000m0g00k00000af0j0000db00i0jlh00b0n00p000mc000af0j00000od000icm00f0ak0000po000k00000c0a000bk0fc0h00l000mfoj0h0e0d000p0k0000h0k0b0o00d000lanc0000m0gp0000g0d0000ha00000j0m0fadl000hb0i0ecp000000j000n0m000j000000fep0h00a";
	private static final String LEVEL_7_1 = "7nkiod00m0f0b000h00j00000000m00opgp00jf0o00000amem0000l00ko000cn000e00000a0blpg0o00000000f0cd000000000hf000g000ed0nm0c00p0ho0fi00k00af000l0nc00p0000f0a0i0000nbj000c000o00000000m0j00n0b0gidk00a0hg00boa0000000d0j00mik0dp0l0ae00000i0j00n00g00bk0o000p0n0a00g000";
	private static final String LEVEL_7_2 = "7j0eka000b0i0n0op000m000i0eo0000bl000p0000000km00d0p0l0c0mf0g000hm00gkfa0c0000n0000000m00h0d0a000000000j00ak0f000a0000g00000f0pbo000bf0lk0p00io0age00jad0il000hm00ld000ib00000000hk000000d00a000000il00me00g0jb00bj0h00nae000pik00c0eb0000000g0anng00d0k0000b00h0";
	private static final String LEVEL_7_3 = "7000e0d0j000fch0mgn00o00000c0dikf00h000000e00p000c0p00af000n000ge0000i000a0k0g0fc0b000l0000j0o000mli000pgd00cae0ja0j00000i0e0n00lbe00m0j0p0000li00j000kb0n0000f0pp00m000deco000000hd000l0000k000ge0f000n00d0a000hn00o0fecb0m0000k00a0jm000p000do000gb0000c0fo0000";
	private static final String LEVEL_7_4 = "7cg0000f0lb000h0000ki00hdfne00gp0000ja0o000000e000n0pl0c00000f00o00i0kc00dog00l00000fo0e0i00000am00000p0f0j0ac0000pgd0mj0ke0h000bnc00000000d0o00ejh00000l0kp0d00000b0ehm0nc0l000j000000n0jh0000g0000000l0000dj000p0dn0j00el0b00o0gm0ed00000nki0000lf0gnk000j000d0";
	private static final String LEVEL_7_5 = "70i000m00odf0g00bc0f0ea00000000id00k0000pc0gi00l00g00j0l00bhe0ma0n00000000e0bm00gh00gp000j0d00f0o0l0000e0f0p000000opc000agl00e0000d00kgci000f0000pa0000000h0gfb0i00ceh0000a0l0000000mf00be0ipk00ho00f00p0h00d000k00e00kofij00h00m000l0b0m0keo0000000000i0b00000gp";
	private static final String LEVEL_7_6 = "7k00000nh00moj00g00bpd000000hak0l00od0000000c00f00e0000ci0p0fd000000m0e0000n0l00i0jfc0000o0p000000h0kf000lab000e000eb0mh0d000fnj0h0000ofa000000000ldo000bm0f00000pa0ieg000000000jfbc0000mn0d0hgp000njh0gkce0000000000000fa0000hg000h0p0b00k0l00o00ci00a0dp00bne0k";
	private static final String LEVEL_7_7 = "7e00a000o000fp0dk0f0m0e0000dpna000i0j00b000g0l0h0d000a00h0l0e000000000lk00000hoajmc0db0o0j000e0000000m0000000000i0jb000h000000mkphl000000m00000000000nhe0pi00k00000f00j0p0000d00e0o00dcifhklj0g00ca00f000b00d0ke000p0g00ek0m0ajlf0kd0h00c0000g0inlb0g000i0hno0000";
	private static final String LEVEL_7_8 = "7c0f00jlgmno000000000h00d0000j0af00000kp00b0000mn00p0b0nf00clk000e0klm0d0f0inp0j0000hpg00c000m00b0o0c0000e0d0000a0a00000o000gn0e000000ok00jn0cmf0ml0ke00ap000000o00igl0000cb000000h0d00f0ia000bg00p0000000000hdlmk000o0i0000000b00d0m0c0lo0000k00n00000jkb0hfoa00";
	private static final String LEVEL_7_9 = "7c0h0afj00d000l0pn0l00000j0kpac00pio0cd0km00000gndg00h0000o0fe00i0n00m0l00b0i00f0hj0fe000d0a00000i0000h0000p0g000m000000000l00on000cd0000ka0j0000oa00j00h00cdn0e00000lp0a0h00000000mh0igd00f000jo00pj0000e00hm00k00000000l0n0f0p0bk0o0l00fpm00jad0c00i000000k00h0";
	private static final String[] LEVELS_7 = { LEVEL_7_0, LEVEL_7_1,
			LEVEL_7_2, LEVEL_7_3, LEVEL_7_4, LEVEL_7_5, LEVEL_7_6, LEVEL_7_7,
			LEVEL_7_8, LEVEL_7_9 };

	// 8
	private static final String LEVEL_8_0 = "8n0k00j0m00p00c00m00000cg00na0000a0000di000j00fnh0d0p0000f0000k00j0c000o00ga0000k00lo00ahc000g00e000000l0000bmd0ob00g000k00mfn00000e0fm000db0p0a0o0b000d0g000c0k000f00gpe00ck000i0000o0j00n0i000000p0d00a0000bm00lk000i0ndc0m00hj00ofc000bk0000e0h00000g0p0i00o00";
	/**
	 * Difficulty 8 holds a single puzzle, so getLevel accepts only number 0 for it.
	 */
	private static final String[] LEVELS_8 = { LEVEL_8_0 };

	/**
	 * The outer index is difficulty minus 5, so LEVELS[0] holds difficulty 5 and LEVELS[3] holds
	 * difficulty 8; getLevel relies on this offset.
	 */
	private static final String[][] LEVELS = { LEVELS_5, LEVELS_6, LEVELS_7,
			LEVELS_8 };

	/**
	 * Returns level string
	 * 
	 * @param level
	 *            difficulty level
	 * @param number
	 *            number of level
	 * @return level string, or an empty string if there is no such level
	 */
	@Override
	public String getLevel(int level, int number) {
		// Logging is written only when the shared constant enables it, so lookups stay silent
		// otherwise.
		if (GameConstants.SHOW_LOG)
			Log.i("Sudoku", "GetLevel - difficulty=" + level + "/number="
					+ number);
		// Both indices are checked before the array access, so bad input never throws; for example
		// getLevel(6, 4) returns LEVELS[1][4], while getLevel(8, 1) fails the length test because
		// row 8 has one entry.
		if (level >= 5 && level <= 8 && number >= 0
				&& number < LEVELS[level - 5].length) {
			return LEVELS[level - 5][number];
		} else {
			// Callers receive an empty string, not null, for any difficulty outside 5 to 8 or any
			// number outside that row.
			return "";
		}
	}

	/**
	 * Returns demo level
	 * 
	 * @return demo level string
	 */
	@Override
	public String getDemoLevel() {
		// The demo puzzle is a constant, returned the same way every time and not affected by
		// unlock state.
		return "10000ad00c0d0000b";
	}

	/**
	 * Check is level already unlocked
	 * 
	 * @param difficulty
	 *            difficulty level
	 * @param number
	 *            number of level
	 * @return true if the level is unlocked
	 */
	@Override
	public boolean levelIsUnlocked(int difficulty, int number) {
		// Only difficulties 5 to 7 and numbers 0 to 9 map into the unlocked array; any other pair,
		// including every difficulty-8 puzzle, reports false without touching the array.
		if (difficulty >= 5 && difficulty <= 7 && number >= 0 && number <= 9) {
			return unlocked[difficulty - 5][number];
		} else {
			return false;
		}
	}

	/**
	 * Set level to unlocked
	 * 
	 * @param difficulty
	 *            difficulty level
	 * @param number
	 *            number of level
	 * @return 0 if no new row was unlocked, 2 if the row after difficulty 7
	 *         was unlocked, 1 if another row was unlocked
	 */
	@Override
	public int unlock(int difficulty, int number) {
		if (GameConstants.SHOW_LOG)
			Log.i("Sudoku", "Unlock Level: " + difficulty + "/" + number);
		// The next row's lock state is captured before the write below, because the return value
		// depends on whether this call changed it from locked to unlocked.
		boolean oldUnlockState = !rowIsUnlocked(difficulty + 1);
		// Out-of-range pairs are ignored silently, so the call then only evaluates the row state
		// and returns 0.
		if (difficulty >= 5 && difficulty <= 7 && number >= 0 && number <= 9) {
			unlocked[difficulty - 5][number] = true;
		}
		// The result is non-zero only on the transition from locked to unlocked; unlocking a
		// puzzle again after its row is already open returns 0. For example, if puzzles 5_0 to 5_8
		// are unlocked, unlock(5, 9) opens row 6 and returns 1, while unlock(7, 9) completing row
		// 7 returns 2.
		if (rowIsUnlocked(difficulty + 1) && oldUnlockState) {
			if (difficulty == 7) {
				return 2;
			} else {
				return 1;
			}
		}
		// This is also the result for difficulties outside 5 to 7: rowIsUnlocked treats their next
		// row as always unlocked, so the captured old state is false and the test above fails.
		return 0;
	}

	/**
	 * Returns true if all levels of the previous row are unlocked; rows
	 * outside 6 to 8 are always unlocked
	 * 
	 * @param difficulty
	 *            difficulty level of the row
	 * @return true if the row is unlocked
	 */
	@Override
	public boolean rowIsUnlocked(int difficulty) {
		// The result starts as true, so rows outside 6 to 8 need no check and come back unlocked.
		boolean unlocked = true;
		// A row from 6 to 8 depends on the ten puzzles of the row just below it, for example row 8
		// on puzzles 7_0 to 7_9.
		if (difficulty > 5 && difficulty <= 8) {
			for (int i = 0; i < 10; i++) {
				// This acts as a running AND over all ten puzzles; once one is locked the result
				// stays false, and the remaining calls are skipped by the conditional expression.
				unlocked = unlocked ? levelIsUnlocked(difficulty - 1, i)
						: false;
			}
		}
		// The result is true only when every checked puzzle was unlocked, or when no check applied
		// to this difficulty.
		return unlocked;
	}
}
