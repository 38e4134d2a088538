/*
 * Shows a contact list with one entry, customer service by email, and opens a mail app when that
 * entry is tapped. serviceTypes and data are filled in the same loop so that one list position
 * indexes both. onItemClick then maps the tapped position back to a service type through
 * serviceTypes.
 */
package com.cyrorel.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyrorel.page.view.UserCenterAdapter;
import com.cyrorel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class ServicePage extends AbstractDialogPage 
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Service type code stored in serviceTypes; both the setup loop and the click switch compare
     * it by value.
     */
    public static final int SERVICE_EMAIL = 1;
    
    private View buttonBack;
    private View buttonClose;
    private ListView listView;
    
    private UserCenterAdapter adapter;
    
    private List<UserCenterAdapter.AdapterData> data;
    private List<Integer> serviceTypes;

    @Override
    public int createLayoutId() {
        return ResUtil.getLayoutId("cyrorel_service_activity");
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        
        buttonBack = findViewById(ResUtil.getViewId(
                "cyrorel_title_button_back"));
        buttonBack.setOnClickListener(this);
        
        buttonClose = findViewById(ResUtil.getViewId(
                "cyrorel_title_button_close"));
        buttonClose.setOnClickListener(this);
        
        listView = (ListView) findViewById(ResUtil.getViewId(
                "cyrorel_service_list_view"));
        listView.setOnItemClickListener(this);
        
        serviceTypes = new ArrayList<Integer>();
        serviceTypes.add(SERVICE_EMAIL);
        data = new ArrayList<UserCenterAdapter.AdapterData>();
        // Index i of data matches index i of serviceTypes only because every type adds exactly
        // one entry.
        for (int i = 0; i < serviceTypes.size(); i++) {
            if (serviceTypes.get(i) == SERVICE_EMAIL) {
                int resId = ResUtil.getDrawableId(
                        "cyrorel_icon_service_email");
                int textId = ResUtil.getStringId(
                        "cyrorel_service_text_email");
                data.add(new UserCenterAdapter.AdapterData(resId, textId));
                // The second line shows the configured service address, the same string the mail
                // link uses.
                data.get(i).text2 = ResUtil.getString("cyrorel_config_service");
            }
        }
        adapter = new UserCenterAdapter(data);
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(buttonBack)) {
            getPageManager().backward();
        } else if (v.equals(buttonClose)) {
            // Close finishes the whole hosting activity, while back only pops this page.
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions map through serviceTypes, which must stay in the same order as the adapter
        // data.
        switch (serviceTypes.get(position)) {
            case SERVICE_EMAIL:
                // Builds a mailto link from the configured address. If starting the activity
                // throws, for instance when no app handles ACTION_SENDTO, a toast is shown
                // instead.
                try {
                    Uri uri = Uri.parse("mailto:" + ResUtil.
                            getString("cyrorel_config_service"));
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), ResUtil.
                            getString("cyrorel_service_text_email_error"), 
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
