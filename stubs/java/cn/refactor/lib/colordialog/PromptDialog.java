// Stand-in for the colordialog prompt dialog. A plain stand-in written from this app's callers:
// a small working dialog built in code - coloured header with icon and title, content text
// (id R.id.tvContent), and a positive and/or negative button only when set.
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {

    /** Positive button listener. */
    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    /** Negative button listener. */
    public interface OnNegativeListener {
        void onClick(PromptDialog dialog);
    }

    /** Dismiss listener. */
    public interface OnDismissListener {
        void onDismiss();
    }

    private int dialogType;
    private boolean animationOn;
    private CharSequence title;
    private CharSequence content;
    private int iconResId;
    private int contentMaxLines;
    private CharSequence positiveText;
    private boolean dismissOnPositive;
    private OnPositiveListener positiveListener;
    private CharSequence negativeText;
    private OnNegativeListener negativeListener;
    private OnDismissListener dismissListener;

    private LinearLayout header;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private LinearLayout buttonRow;
    private Button positiveButton;
    private Button negativeButton;

    public PromptDialog(Context context) {
        super(context);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /** Dialog type; picks the header colour. */
    public PromptDialog setDialogType(int type) {
        dialogType = type;
        refresh();
        return this;
    }

    /** Animation on or off. */
    public PromptDialog setAnimationEnable(boolean on) {
        animationOn = on;
        return this;
    }

    /** Title. */
    public PromptDialog setTitleText(CharSequence text) {
        title = text;
        refresh();
        return this;
    }

    /** Content text. */
    public PromptDialog setContentText(CharSequence text) {
        content = text;
        refresh();
        return this;
    }

    /** Icon drawable resource id. */
    public PromptDialog setIconResource(int resId) {
        iconResId = resId;
        refresh();
        return this;
    }

    /** Most lines the content shows. */
    public PromptDialog setContentMaxLines(int lines) {
        contentMaxLines = lines;
        refresh();
        return this;
    }

    /** Positive button. */
    public PromptDialog setPositiveListener(CharSequence text, boolean dismissOnClick, OnPositiveListener listener) {
        positiveText = text;
        dismissOnPositive = dismissOnClick;
        positiveListener = listener;
        refresh();
        return this;
    }

    /** Negative button; without a listener a click just dismisses. */
    public PromptDialog setNegativeListener(CharSequence text, OnNegativeListener listener) {
        negativeText = text;
        negativeListener = listener;
        refresh();
        return this;
    }

    /** Dismiss listener. */
    public PromptDialog setDismissListener(OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildViews());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(animationOn ? android.R.style.Animation_Dialog : 0);
        }
    }

    private View buildViews() {
        Context context = getContext();
        int radius = dp(8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable rootBackground = new GradientDrawable();
        rootBackground.setColor(Color.WHITE);
        rootBackground.setCornerRadius(radius);
        root.setBackground(rootBackground);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setPadding(dp(16), dp(16), dp(16), dp(12));

        iconView = new ImageView(context);
        header.addView(iconView, new LinearLayout.LayoutParams(dp(56), dp(56)));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, dp(8), 0, 0);
        header.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setId(com.bririlix.animalsound.R.id.tvContent);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(dp(20), dp(16), dp(20), dp(16));
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setPadding(dp(12), 0, dp(12), dp(12));

        negativeButton = new Button(context);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeListener != null) {
                    negativeListener.onClick(PromptDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttonRow.addView(negativeButton, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        positiveButton = new Button(context);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveListener != null) {
                    positiveListener.onClick(PromptDialog.this);
                }
                if (dismissOnPositive) {
                    dismiss();
                }
            }
        });
        buttonRow.addView(positiveButton, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttonRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refresh();
        return root;
    }

    /** Puts the stored values into the views, once they exist. */
    private void refresh() {
        if (contentView == null) {
            return;
        }
        GradientDrawable headerBackground = new GradientDrawable();
        headerBackground.setColor(headerColor(dialogType));
        float r = dp(8);
        headerBackground.setCornerRadii(new float[] {r, r, r, r, 0, 0, 0, 0});
        header.setBackground(headerBackground);

        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleView.setText(title);
        titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        contentView.setText(content);
        if (contentMaxLines > 0) {
            contentView.setMaxLines(contentMaxLines);
        }

        positiveButton.setText(positiveText);
        positiveButton.setVisibility(positiveText != null ? View.VISIBLE : View.GONE);
        negativeButton.setText(negativeText);
        negativeButton.setVisibility(negativeText != null ? View.VISIBLE : View.GONE);
        buttonRow.setVisibility(positiveText != null || negativeText != null ? View.VISIBLE : View.GONE);
    }

    /** 1 green, 2 orange, 3 red, any other type blue. */
    private static int headerColor(int type) {
        switch (type) {
            case 1:
                return Color.rgb(46, 158, 79);
            case 2:
                return Color.rgb(240, 160, 48);
            case 3:
                return Color.rgb(217, 67, 58);
            default:
                return Color.rgb(63, 143, 216);
        }
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
