package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the support library's alert dialog under its shrunk name (c, with its builder a),
 * a name that no registry serves. It has only the calls that CollectionMove makes, and hands them
 * to the framework's AlertDialog.Builder.
 */
public class c {

    public static class a {
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** The message. */
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** The positive button. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** The negative button. */
        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** Shows the dialog. */
        public AlertDialog c() {
            return builder.show();
        }
    }
}
