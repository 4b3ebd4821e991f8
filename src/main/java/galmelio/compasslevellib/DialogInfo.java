/*
 * Info dialog that shows itself from its constructor. It sets the fullscreen flag and layout, then
 * shows itself and wires its views unless the host activity is finishing. The pay-version text is
 * hidden in the free edition, and the OK button dismisses the dialog.
 */
package galmelio.compasslevellib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DialogInfo extends Dialog {
    private TextView txtPayVersion;

    private Button btnOk;

    public DialogInfo(Context context) {
        super(context);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.dialog_info);

        setTitle(context.getResources().getString(R.string.info));
        // The context is cast to Activity. createLayout runs only when the dialog is shown, so a
        // dialog for a finishing activity gets no OK listener.
        if (!((Activity) context).isFinishing()) {
            show();
            createLayout();
        }
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    public void createLayout() {
        btnOk = (Button) findViewById(R.id.button_diaInfo_ok);

        txtPayVersion = (TextView) findViewById(R.id.textView1b_2);
        if (!MainActivity.INSTANCE.isPayVersion)
            txtPayVersion.setVisibility(View.GONE);

        initListener();
    }

    public void initListener() {
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
