/*
 * Feeds a ListView one row per camera item, each row showing one shared icon and the item's name.
 * setDevices stores the list and bitmap, and the caller then calls notifyDataSetChanged. Until a
 * list is set, or while it is null, the adapter reports no rows.
 */
package ralbetix.ecv.ecvmonitoring.cctv;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralbetix.ecv.ecvmonitoring.R;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private List<ralbetix.ecv.ecvmonitoring.network.MonitorItem> devices;
    private Bitmap cameraBitmap;

    public void setDevices(List<ralbetix.ecv.ecvmonitoring.network.MonitorItem> devices, Bitmap bitmap) {
        // Keeps the caller's list reference, so later changes to it appear after the next
        // notifyDataSetChanged.
        this.devices = devices;
        this.cameraBitmap = bitmap;
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Inflates only when there is no recycled row to reuse.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.cctv_item_of_list_of_devices, viewGroup, false);
        }

        ImageView cameraImageView = (ImageView) view.findViewById(R.id.camera_icon);
        // With a null bitmap a recycled row keeps the image it already had.
        if (cameraBitmap != null) {
            cameraImageView.setImageBitmap(cameraBitmap);
        }

        ralbetix.ecv.ecvmonitoring.network.MonitorItem monitorItem = (ralbetix.ecv.ecvmonitoring.network.MonitorItem) getItem(position);
        TextView nameOfDevice = (TextView) view.findViewById(R.id.name_of_device_textview);
        nameOfDevice.setText(monitorItem.name);
        return view;
    }
}
