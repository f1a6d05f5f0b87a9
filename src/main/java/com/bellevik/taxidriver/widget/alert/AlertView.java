/*
 * Builds its views in code on each show: show picks createActionSheet or createAlert by style, and
 * both fill rounded panels from createPanel with the header from addHeader and one button per
 * entry from button. The result sits inside a dimmed full-screen overlay added to the activity's
 * content view. Each button keeps its own position and calls onChoice, which removes the overlay
 * through dismiss before calling the listener. rootView and overlay are the only state shared
 * between show and dismiss. The Builder never passes destructive entries, so boxes made through it
 * list only the others.
 */
package com.bellevik.taxidriver.widget.alert;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A choice box drawn over the content of the activity it is shown in: a centred Alert or an
 * ActionSheet at the bottom. It lists the destructive entries and then the other entries, which
 * report positions 0, 1, ... in that order, and a cancel button, which reports CANCELPOSITION
 * (-1). Any choice closes the box before the listener is told. Tapping outside an ActionSheet
 * closes it without telling the listener; an Alert must be answered.
 */
public class AlertView {
    private static final String TAG = "AlertView";

    /**
     * Chooses the layout; a null style given to the constructor becomes Alert.
     */
    public enum Style {
        ActionSheet,
        Alert
    }

    /**
     * The position reported for the cancel button. Never 0, which is the first entry.
     */
    public static final int CANCELPOSITION = -1;

    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_MESSAGE = Color.parseColor("#666666");
    private static final int COLOR_BUTTON = Color.parseColor("#007AFF");
    private static final int COLOR_DESTRUCTIVE = Color.parseColor("#FF3B30");
    private static final int COLOR_DIVIDER = Color.parseColor("#DDDDDD");
    private static final int COLOR_DIM = Color.parseColor("#60000000");

    private final String title;
    private final String msg;
    private final String cancel;
    /**
     * Filled from the arrays passed in, so later changes to those arrays do not alter the box; a
     * null array leaves its list empty.
     */
    private final List<String> destructive = new ArrayList<>();
    private final List<String> others = new ArrayList<>();
    private final Context context;
    private final Style style;
    private final OnItemClickListener onItemClickListener;

    /**
     * Set by show and read by dismiss; both stay null until the box has been shown once.
     */
    private ViewGroup rootView;
    private FrameLayout overlay;

    /**
     * @param cancel      label of the cancel button, or null for none
     * @param destructive entries shown in red, first positions; may be null
     * @param others      entries following the destructive ones; may be null
     * @param context     an Activity, or a context wrapping one, to show the box in
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            this.destructive.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            this.others.addAll(Arrays.asList(others));
        }
        this.context = context;
        this.style = style == null ? Style.Alert : style;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Adds the box over the activity's content. Does nothing when it is already shown or there is
     * no live activity to show it in.
     */
    public void show() {
        // An overlay with a parent is on screen. After dismiss it has none, so show can be called
        // again and builds a fresh overlay.
        if (overlay != null && overlay.getParent() != null) {
            return;
        }
        // Unwraps ContextWrappers until an Activity turns up; an application context gives null.
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "no activity to show the alert in");
            return;
        }
        // The overlay is added to the view holding the activity's layout and is laid over that
        // layout.
        rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(COLOR_DIM);
        // The overlay takes every touch, so the screen below cannot be used while it is shown.
        overlay.setClickable(true);
        // Only an ActionSheet closes on a tap on the dim area; for an Alert the clickable overlay
        // just swallows such taps.
        if (style == Style.ActionSheet) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            overlay.addView(createActionSheet(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else {
            // At most 280 dp wide, leaving at least 20 dp on each side. On a screen 360 dp wide,
            // 360 - 40 = 320, so 280 is used; on one 300 dp wide, 260 is used.
            int width = Math.min(dp(activity, 280),
                    activity.getResources().getDisplayMetrics().widthPixels - dp(activity, 40));
            overlay.addView(createAlert(activity), new FrameLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        rootView.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the overlay but keeps the reference, so a later show sees it has no parent and
     * builds it again.
     */
    private void dismiss() {
        if (overlay != null && rootView != null) {
            rootView.removeView(overlay);
        }
    }

    /**
     * Dismisses first, so a listener that shows another box, or this one again, finds this box
     * already gone.
     */
    private void onChoice(int position) {
        dismiss();
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
    }

    private View createAlert(Context ctx) {
        LinearLayout panel = createPanel(ctx);
        addHeader(ctx, panel);
        List<String> entries = entries();
        // Example: cancel "No" and one entry "Yes" give a single row [No | Yes]. With two entries,
        // or with no cancel, each button gets its own full-width row, and cancel comes last.
        boolean sideBySide = cancel != null && entries.size() == 1;
        if (sideBySide) {
            // Two buttons share one row: cancel on the left, the entry on the right.
            panel.addView(divider(ctx, true));
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(button(ctx, cancel, CANCELPOSITION, false),
                    new LinearLayout.LayoutParams(0, dp(ctx, 46), 1));
            row.addView(divider(ctx, false));
            // Position 0 is the single entry. It is red only when it came from the destructive
            // list, since that list comes first in entries().
            row.addView(button(ctx, entries.get(0), 0, !destructive.isEmpty()),
                    new LinearLayout.LayoutParams(0, dp(ctx, 46), 1));
            panel.addView(row);
        } else {
            for (int i = 0; i < entries.size(); i++) {
                // Every button gets a divider above it, the first one too, which separates it from
                // the header or the panel's top edge.
                panel.addView(divider(ctx, true));
                // i < destructive.size() holds exactly for the entries from the destructive list:
                // with two destructive entries and one other, positions 0 and 1 are red and 2 is
                // not.
                panel.addView(button(ctx, entries.get(i), i, i < destructive.size()), buttonParams(ctx));
            }
            if (cancel != null) {
                panel.addView(divider(ctx, true));
                panel.addView(button(ctx, cancel, CANCELPOSITION, false), buttonParams(ctx));
            }
        }
        return panel;
    }

    private View createActionSheet(Context ctx) {
        LinearLayout sheet = new LinearLayout(ctx);
        sheet.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(ctx, 10);
        // 10 dp of space at the sides and bottom and none on top, so the sheet stands off the
        // screen's bottom and side edges.
        sheet.setPadding(margin, 0, margin, margin);
        // Taps on the sheet itself must not reach the overlay, which would close it.
        sheet.setClickable(true);

        LinearLayout panel = createPanel(ctx);
        boolean hasHeader = addHeader(ctx, panel);
        List<String> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            // Without a header the first button gets no divider, so the panel does not start with
            // a line.
            if (hasHeader || i > 0) {
                panel.addView(divider(ctx, true));
            }
            panel.addView(button(ctx, entries.get(i), i, i < destructive.size()), buttonParams(ctx));
        }
        sheet.addView(panel);

        // Cancel gets its own rounded panel, 10 dp below the entries, with bold text.
        if (cancel != null) {
            LinearLayout cancelPanel = createPanel(ctx);
            TextView cancelButton = button(ctx, cancel, CANCELPOSITION, false);
            cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
            cancelPanel.addView(cancelButton, buttonParams(ctx));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            sheet.addView(cancelPanel, params);
        }
        return sheet;
    }

    /**
     * Builds a new list on each call with the destructive entries first, so an entry's index here
     * is the position it reports.
     */
    private List<String> entries() {
        List<String> entries = new ArrayList<>(destructive);
        entries.addAll(others);
        return entries;
    }

    private LinearLayout createPanel(Context ctx) {
        LinearLayout panel = new LinearLayout(ctx);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(ctx, 10));
        panel.setBackground(background);
        // Clickable panels absorb taps that fall between buttons, so those taps do not reach the
        // overlay and close an ActionSheet.
        panel.setClickable(true);
        return panel;
    }

    /**
     * Adds the title and message that are not empty. Returns whether anything was added.
     */
    private boolean addHeader(Context ctx, LinearLayout panel) {
        // A null or zero-length title or message is left out.
        boolean hasTitle = !TextUtils.isEmpty(title);
        boolean hasMsg = !TextUtils.isEmpty(msg);
        if (!hasTitle && !hasMsg) {
            return false;
        }
        LinearLayout header = new LinearLayout(ctx);
        header.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(ctx, 16);
        header.setPadding(padding, padding, padding, padding);
        if (hasTitle) {
            TextView titleView = text(ctx, title, 17, COLOR_TEXT);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            header.addView(titleView);
        }
        if (hasMsg) {
            TextView msgView = text(ctx, msg, 14, COLOR_MESSAGE);
            if (hasTitle) {
                // The 8 dp gap above the message is added only when a title is shown too.
                msgView.setPadding(0, dp(ctx, 8), 0, 0);
            }
            header.addView(msgView);
        }
        panel.addView(header);
        return true;
    }

    /**
     * Sizes are in sp, so they follow the user's font scale.
     */
    private TextView text(Context ctx, String content, int sp, int color) {
        TextView view = new TextView(ctx);
        view.setText(content);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * position is final so that the click listener made here keeps the value it was built with.
     */
    private TextView button(Context ctx, String label, final int position, boolean isDestructive) {
        TextView view = text(ctx, label, 16, isDestructive ? COLOR_DESTRUCTIVE : COLOR_BUTTON);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoice(position);
            }
        });
        return view;
    }

    private LinearLayout.LayoutParams buttonParams(Context ctx) {
        // Each full-width button is 48 dp tall; the side-by-side pair in an Alert uses 46 dp
        // instead.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ctx, 48));
    }

    private View divider(Context ctx, boolean horizontal) {
        View view = new View(ctx);
        view.setBackgroundColor(COLOR_DIVIDER);
        // Dividers are 1 pixel thick, not 1 dp, at any screen density.
        view.setLayoutParams(horizontal
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                : new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private static int dp(Context ctx, int value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28, so 28 px.
        return (int) (value * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static Activity findActivity(Context context) {
        // Stops at the first Activity in the chain of base contexts. A null context, or one that
        // is not a ContextWrapper, ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Collects the parts of an AlertView one by one. Unset parts stay null; the style defaults to
     * Alert.
     */
    public static class Builder {
        /**
         * There is no setter for destructive entries; build always passes null for them.
         */
        private Context context;
        private Style style;
        private String title;
        private String message;
        private String cancelText;
        private String[] others;
        private OnItemClickListener onItemClickListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOthers(String[] others) {
            this.others = others;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public AlertView build() {
            // Builds the box without showing it, so show must be called on the result. With no
            // context set, show logs a warning and does nothing.
            return new AlertView(title, message, cancelText, null, others, context, style, onItemClickListener);
        }
    }
}
