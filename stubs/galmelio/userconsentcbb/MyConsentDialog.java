/*
 * A non-cancelable dialog that shows an info text, the link that setTextPolicyLink sets, and an
 * accept button. Accepting stores the consent, dismisses the dialog and then calls showTheAdNow.
 */
package galmelio.userconsentcbb;

import android.app.Dialog;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import galmelio.userconsent.ConsentManager;

/**
 * Stand-in for the maker's consent dialog (not in this repository): shows the policy link and an
 * accept button. Accepting records the consent, closes the dialog and lets the app show its ad.
 */
public class MyConsentDialog extends Dialog {
    public boolean isDialogActive;

    private final ConsentManager consentManager;
    private final TextView txtPolicyLink;

    public MyConsentDialog(ConsentManager consentManager) {
        super(consentManager.context);
        this.consentManager = consentManager;
        setTitle(consentManager.showAsInfo ? "Privacy policy" : "Your consent");

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView txtInfo = new TextView(getContext());
        txtInfo.setText("This app shows ads. The privacy policy tells what data they use.");
        txtPolicyLink = new TextView(getContext());
        Button btnAccept = new Button(getContext());
        btnAccept.setText("Accept");
        btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MyConsentDialog.this.consentManager.acceptPolicy();
                dismiss();
                MyConsentDialog.this.consentManager.showTheAdNow();
            }
        });
        layout.addView(txtInfo);
        layout.addView(txtPolicyLink);
        layout.addView(btnAccept);
        setContentView(layout);
        setCancelable(false);
    }

    public void setTextPolicyLink(String link) {
        txtPolicyLink.setText(link);
        Linkify.addLinks(txtPolicyLink, Linkify.WEB_URLS);
    }

    @Override
    public void show() {
        super.show();
        isDialogActive = true;
    }

    @Override
    public void dismiss() {
        isDialogActive = false;
        super.dismiss();
    }
}
