/*
 * Shows a full-screen login form that collects server address, user name, password and port and
 * hands them to a CameraActionListener as a ServerSettings. The dialog cannot be cancelled, and
 * both the back key and the cancel button finish the host activity, so the user either submits or
 * leaves. While started, it is registered on the default EventBus and pre-fills the fields from a
 * sticky CCTV_SERVER_SETTINGS event. Views are bound in onViewCreated, which runs before onStart,
 * so that event finds them ready. A logo file in the app's private directory is shown when it
 * exists and decodes.
 */
package ralbetix.ecv.ecvmonitoring.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.callbacks.CameraActionListener;
import ralbetix.ecv.ecvmonitoring.cctv.CctvFlags;
import ralbetix.ecv.ecvmonitoring.cctv.CctvMainActivity;
import ralbetix.ecv.ecvmonitoring.cctv.ServerSettings;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class MainLoginDialog extends DialogFragment {

    /**
     * The dialog created by onCreateDialog().
     */
    public Dialog dialog;
    private Button cancelButton;
    private Button saveButton;
    private EditText ipAddressEditText;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private EditText portEditText;
    /**
     * Set only by the one-argument constructor. The empty constructor, which the system uses when
     * re-creating the fragment, leaves it unset.
     */
    private CameraActionListener listener;

    public MainLoginDialog() {
    }

    public MainLoginDialog(CameraActionListener listener) {
        this.listener = listener;
    }

    private void bindViews(View view) {
        cancelButton = (Button) view.findViewById(R.id.clickable_cancel_button);
        saveButton = (Button) view.findViewById(R.id.clickable_save_button);
        ipAddressEditText = (EditText) view.findViewById(R.id.main_login_type_ip_address_edittext);
        userNameEditText = (EditText) view.findViewById(R.id.main_login_type_user_name);
        passwordEditText = (EditText) view.findViewById(R.id.main_login_user_password);
        portEditText = (EditText) view.findViewById(R.id.http_port);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        // getDir returns the directory, creating it if needed. The logo is optional, so a missing
        // file or a null bitmap keeps the layout's own image.
        File directory = getActivity().getDir("ecvMonitoring", Context.MODE_PRIVATE);

        if (new File(directory, "logo.jpg").isFile()) {
            Bitmap bitmap = CctvMainActivity.loadBitmap(directory.toString(), "logo.jpg");
            if (bitmap != null) {
                logo.setImageBitmap(bitmap);
            }
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole activity rather than just closing the dialog.
                getActivity().finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are trimmed, so a field holding only spaces counts as empty in
                // the checks below.
                String ip = ipAddressEditText.getText().toString().trim();
                String username = userNameEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                String port = portEditText.getText().toString().trim();

                //check if user has not given any of the data
                if (ip.equals("") || username.equals("") || password.equals("")) {
                    Toast.makeText(getActivity(), getString(R.string.typeData), Toast.LENGTH_SHORT).show();
                    return;
                }

                //if user put empty port number give port 80
                if (port.equals("")) port = "80";
                ServerSettings serverSettings = new ServerSettings(ip, username, password, port);
                // "www" is passed as the second argument. This handler does not dismiss the dialog
                // itself.
                listener.onCameraAction(serverSettings, "www");
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_login_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound before super.onViewCreated, and the sticky event delivered when onStart
        // registers needs them.
        bindViews(view);
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Not cancelable and not closed by outside touches. The back key is handled by the key
        // listener set in onStart(), which finishes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The title feature has to be requested before content is set on the window, which
        // DialogFragment does only after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps a public reference to the created dialog in addition to getDialog().
        this.dialog = dialog;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Runs after super.onStart(), which shows the dialog, so the match-parent size replaces
        // the default window size.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setOnKeyListener(new  DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                boolean eventHandled = false;
                // Only the back key is consumed. For every other key, false is returned and the
                // dialog's normal handling proceeds.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    eventHandled = true;
                }
                return eventHandled;
            }
        });

    }

    @Override
    public void onStop() {
        // Undoes the registration from onStart, so no events arrive while the dialog is stopped.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Event provides data with settings for ServerSettings instance
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CctvEvent event) {
        switch (event.type) {
            case "CCTV_SERVER_SETTINGS":
                ServerSettings settings = (ServerSettings) event.data;
                ipAddressEditText.setText(settings.host);
                userNameEditText.setText(settings.user);
                portEditText.setText(settings.port);
                // The password is copied into the form only when debug logging or the hidden-logo
                // flag is on. Otherwise the user retypes it, while host, user and port are always
                // pre-filled.
                if (CctvFlags.enableDebugLog || CctvFlags.logoHidden)
                    passwordEditText.setText(settings.password);
                org.greenrobot.eventbus.EventBus.clearCaches();
                break;
        }
    }
}
