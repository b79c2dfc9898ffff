/*
 * Lets the user edit CCTV server connection settings in an untitled dialog and passes the result
 * to a CameraActionListener. onViewCreated binds the views and click handlers first. onStart then
 * registers with the default EventBus, and any sticky CCTV_SERVER_SETTINGS event is delivered at
 * registration, so the fields already exist when onEvent pre-fills them. Save builds a
 * ServerSettings from the four fields, shows a toast, notifies the listener and removes the
 * dialog, while cancel only removes it.
 */
package ralbetix.ecv.ecvmonitoring.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ralbetix.ecv.ecvmonitoring.R;
import ralbetix.ecv.ecvmonitoring.callbacks.CameraActionListener;
import ralbetix.ecv.ecvmonitoring.cctv.ServerSettings;
import ralbetix.ecv.ecvmonitoring.events.CctvEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CctvSettingsDialog extends DialogFragment {
    private TextView cancelButton;
    private TextView saveButton;
    private EditText ipAddressEditText;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private EditText portEditText;


    /**
     * Must be supplied through setListener before the save button is clicked, because the save
     * handler calls it directly.
     */
    private CameraActionListener listener;

    /**
     * Bind all views for this fragment
     */
    public void bindViews() {
        // Views are looked up through getView(), so this may only run once the fragment's view
        // exists, which is why onViewCreated calls it.
        cancelButton = (TextView) getView().findViewById(R.id.clickable_cancel_button);
        saveButton = (TextView) getView().findViewById(R.id.clickable_save_button);
        ipAddressEditText = (EditText) getView().findViewById(R.id.type_ip_address_or_url_edittext);
        // Keeps the host on one line, so Enter cannot put a line break into the address.
        ipAddressEditText.setSingleLine(true);
        userNameEditText = (EditText) getView().findViewById(R.id.name_of_user_edittext);
        passwordEditText = (EditText) getView().findViewById(R.id.user_password_edittext);
        portEditText = (EditText) getView().findViewById(R.id.http_port_edittext);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are taken as typed, with no trimming, empty check or default port, so an
                // empty port field reaches ServerSettings as an empty string.
                String ip = ipAddressEditText.getText().toString();
                String username = userNameEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String port = portEditText.getText().toString();


                ServerSettings serverSettings = new ServerSettings(ip, username, password, port);
                Toast.makeText(getActivity(), getString(R.string.settings_saved), Toast.LENGTH_SHORT).show();
                // The second argument is null here, while the login dialog passes "www". The
                // listener receives the settings before the fragment is removed.
                listener.onCameraAction(serverSettings, null);
                getActivity().getFragmentManager().beginTransaction().remove(CctvSettingsDialog.this).commit();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel uses the same removal as save but discards the edits without notifying
                // the listener.
                getActivity().getFragmentManager().beginTransaction().remove(CctvSettingsDialog.this).commit();
            }
        });
    }

    public void setListener(CameraActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cctv_custom_layout_for_dialog, container, false);
    }

    /**
     * Event provides data with settings for ServerSettings instance
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CctvEvent event) {
        switch (event.type) {
            // Only this event type is handled, and other types leave the fields untouched. For
            // this type, data must be a ServerSettings, or the cast throws ClassCastException.
            case "CCTV_SERVER_SETTINGS":
                ServerSettings settings = (ServerSettings) event.data;
                ipAddressEditText.setText(settings.host);
                userNameEditText.setText(settings.user);
                portEditText.setText(settings.port);
                passwordEditText.setText(settings.password);
                org.greenrobot.eventbus.EventBus.clearCaches();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. Registering the same subscriber twice without it
        // makes EventBus throw.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must happen here, before onStart registers for the sticky event that writes into these
        // fields.
        bindViews();
        getDialog().getWindow().setGravity(Gravity.CENTER);
    }
}
