/*
 * Builds an AlertDialog whose custom title is a padded, centred, white TextView holding the icon
 * above the title text; each setter returns the dialog for chaining, and show colours both buttons
 * only after the dialog appears, leaving the defaults when no buttons colour was set.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the dialog library's standard dialog, which no registry serves: a coloured top with
 * an icon and the title, the message, and up to two buttons.
 */
public class StandardDialog {
    private final AlertDialog.Builder builder;
    private final TextView top;
    private int buttonsColor;

    public StandardDialog(Context context) {
        top = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        top.setPadding(padding, padding, padding, padding);
        top.setGravity(Gravity.CENTER);
        top.setTextColor(Color.WHITE);
        top.setTextSize(20);
        builder = new AlertDialog.Builder(context).setCustomTitle(top);
    }

    public StandardDialog setTopColor(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(top.getContext(), colorRes));
        return this;
    }

    public StandardDialog setButtonsColor(int colorRes) {
        buttonsColor = ContextCompat.getColor(top.getContext(), colorRes);
        return this;
    }

    public StandardDialog setIcon(int drawableRes) {
        top.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        return this;
    }

    public StandardDialog setTitle(String text) {
        top.setText(text);
        return this;
    }

    public StandardDialog setMessage(String text) {
        builder.setMessage(text);
        return this;
    }

    public StandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        builder.setPositiveButton(textRes, onClick(listener));
        return this;
    }

    public StandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        builder.setNegativeButton(textRes, onClick(listener));
        return this;
    }

    public void show() {
        AlertDialog dialog = builder.show();
        if (buttonsColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonsColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonsColor);
        }
    }

    private static DialogInterface.OnClickListener onClick(final View.OnClickListener listener) {
        return listener == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
