/*
 * Shows the challenge list as an expandable list with a Free Play group and three level groups,
 * and hands the chosen entry to the Sudoku activity as a short level code. The adapter asks
 * callBack.level, each time it builds a row or a count, which rows and levels are unlocked. It
 * hides the children of locked groups and marks locked or solved entries. Because state is read
 * only at build time, updateLayout must be called after progress changes for labels and counts to
 * follow.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.prilelix.sudoku.Sudoku;

public class LevelListDialog extends Dialog implements ExpandableListView.OnChildClickListener {
    Context context;
    ExpandableListView listView;
    aExpandableListAdapter listAdapter;
    private Sudoku callBack;

    public LevelListDialog(Context context, Sudoku app) {
        super(context);
        this.context = context;
        callBack = app;

        setTitle("Choose your Challenge");
        listView = new ExpandableListView(context);
        listAdapter = new aExpandableListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnChildClickListener(this);
        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Free Play positions 0 to 3 map to fixed codes. Position 4 sends its code only once row 8
        // is unlocked; otherwise the click does nothing.
        if (groupPosition == 0) {
            // Free Play
            if (childPosition == 0) {
                callBack.actionLevelSelectResult("10");
            } else if (childPosition == 1) {
                callBack.actionLevelSelectResult("XX");
            } else if (childPosition == 2) {
                callBack.actionLevelSelectResult("YY");
            } else if (childPosition == 3) {
                callBack.actionLevelSelectResult("ZZ");
            } else if (callBack.level.rowIsUnlocked(8) && childPosition == 4) {
                callBack.actionLevelSelectResult("XY");
            }

        } else {
            // Level groups build the code from the row (group plus 4) and the child index, so
            // Level 2 Field 4 (group 2, child 3) gives "63".
            callBack.actionLevelSelectResult((groupPosition + 4) + "" + childPosition);
        }

        // Returns true in every case, marking the click as handled even when no code was sent.
        return true;
    }

    public void cancel() {
        // Closes the dialog through dismiss instead of the base cancel path.
        dismiss();
    }

    public void updateLayout() {
        listAdapter.notifyDataSetChanged();
    }

    public class aExpandableListAdapter extends BaseExpandableListAdapter {
        private String[] groups = {"Free Play", "Level 1", "Level 2", "Level 3"};
        private String[][] children = {{"4x4 Sudoku", "9x9 Sudoku - Easy", "9x9 Sudoku - Medium", "9x9 Sudoku - Hard", "The final challenge"},
                {"Field 1", "Field 2", "Field 3", "Field 4", "Field 5", "Field 6", "Field 7", "Field 8", "Field 9", "Field 10"},
                {"Field 1", "Field 2", "Field 3", "Field 4", "Field 5", "Field 6", "Field 7", "Field 8", "Field 9", "Field 10"},
                {"Field 1", "Field 2", "Field 3", "Field 4", "Field 5", "Field 6", "Field 7", "Field 8", "Field 9", "Field 10"}};

        public Object getChild(int groupPosition, int childPosition) {
            return children[groupPosition][childPosition];
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Groups 2 and 3 report no children while rows 6 and 7 are locked, so expanding them shows
         * nothing. Group 1 falls through to its ten labels.
         */
        public int getChildrenCount(int groupPosition) {
            // Group 0 has 5 items and the last might be locked
            if (groupPosition == 0) {
                return 5;
            }

            // Level 2 and 3 are locked until they are unlocked by player progress
            if (groupPosition == 2) {
                if (callBack.level.rowIsUnlocked(6)) {
                    return 10;
                } else {
                    return 0;
                }
            }
            if (groupPosition == 3) {
                if (callBack.level.rowIsUnlocked(7)) {
                    return 10;
                } else {
                    return 0;
                }
            }

            return children[groupPosition].length;
        }

        public TextView getGenericView() {
            // Each row is a tenth of the screen height, e.g. 192 px on a 1920 px display. It gets
            // a 36 dp left padding converted to pixels with rounding: at density 2, 36 * 2 + 0.5 =
            // 72.5 truncates to 72 px.
            DisplayMetrics metrics = new DisplayMetrics();
            callBack.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(metrics.heightPixels * 0.1f));
            TextView textView = new TextView(context);
            textView.setLayoutParams(lp);

            textView.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);
            textView.setPadding((int) (36 * context.getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);
            return textView;
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A new view is built for every row, ignoring convertView.
            TextView textView = getGenericView();
            String text = getChild(groupPosition, childPosition).toString();

            // The final Challenge is shown in red if it is locked. It must be unlocked by player progress.
            if (groupPosition == 0 && childPosition == 4 && !callBack.level.rowIsUnlocked(8)) {
                text += " - Locked";
                textView.setTextColor(Color.RED);
            } else if (groupPosition == 1 || groupPosition == 2 || groupPosition == 3) {
                if (callBack.level.levelIsUnlocked(groupPosition + 4, childPosition)) {
                    text += " - Solved";
                    textView.setTextColor(Color.GREEN);
                }
            }

            textView.setText(text);
            return textView;
        }

        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        public int getGroupCount() {
            return groups.length;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            TextView textView = getGenericView();
            // Uses the same rows, 6 and 7, as getChildrenCount, so the locked label matches the
            // empty group.
            String text = getGroup(groupPosition).toString();

            // If Level 2 or 3 is locked, it is shown in red. It must be unlocked by player progress.
            if ((groupPosition == 2 || groupPosition == 3) && !callBack.level.rowIsUnlocked(groupPosition + 4)) {
                text += " - Locked";
                textView.setTextColor(Color.RED);
            }
            textView.setText(text);
            return textView;
        }

        /**
         * Ids are plain positions, which stay stable because the label arrays never change.
         */
        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
