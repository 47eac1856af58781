/*
 * A dialog showing the loader layout that the user cannot cancel, so only code can dismiss it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.AlnoLix.statussaver.status.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loader_view);
        setCancelable(false);
    }
}
