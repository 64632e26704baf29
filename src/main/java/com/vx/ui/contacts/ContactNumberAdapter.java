/*
 * Builds one list row per phone number of a contact, showing the number, a label taken from its
 * type code, and a chat icon only when the call source is "app". Tapping a row moves the Home
 * pager to page 1, puts the number into the dialer's digits field and finishes the hosting
 * activity, so the context passed in must be an Activity.
 */
package com.vx.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvalin.ifoneplatinum.R;
import com.vx.core.android.contacts.ContactNumber;
import com.vx.ui.Home;
import com.vx.ui.dialpad.DialerFragment;
import com.vx.utils.ContactRepository;

import java.util.ArrayList;

public class ContactNumberAdapter extends BaseAdapter {

	Context context;
	ArrayList<ContactNumber> contacts;
	ContactRepository repository;
	/**
	 * Compared with "app" on every getView, so it must not be null.
	 */
	String callSource;
	private LayoutInflater inflater = null;

	public ContactNumberAdapter(Context con,
			ArrayList<ContactNumber> spinnerArray, String callSources) {
		context = con;
		this.callSource = callSources;
		contacts = spinnerArray;
		repository = ContactRepository.getInstance(context);
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		if (contacts != null && contacts.size() > 0) {
			return contacts.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ContactNumber at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder = new ViewHolder();
		// A fresh row is inflated on every call, so convertView is never reused.
		view = inflater.inflate(R.layout.contactdetails_list_item, null);
		holder.numberView = view.findViewById(R.id.contacts_dtails_phonenumber_tv);
		holder.typeView = view.findViewById(R.id.contacts_dtails_phonenumber_type_tv);
		holder.callImage = view.findViewById(R.id.contact_details_call_img);

		holder.chatImage = view.findViewById(R.id.contact_details_chat_img);

		holder.itemLayout = view.findViewById(R.id.listitem_linear);

		final ContactNumber contactNumber = contacts.get(position);

		holder.numberView.setText(contactNumber.getNumber());
		if (callSource.equals("app"))
			holder.chatImage.setVisibility(View.VISIBLE);
		else
			holder.chatImage.setVisibility(View.INVISIBLE);

		String type = contactNumber.getType();
		// The raw type code is shown first, and each branch below replaces it, so it stays only if
		// a resource lookup throws. For example, "2" shows the mobile string, both "4" and "5"
		// show fax, and null or an unlisted code shows "Number".
		holder.typeView.setText(contactNumber.getType());
		try {
			if (type != null && type.equals("2"))
				holder.typeView.setText(context.getResources().getString(
						R.string.mobile));
			else if (type != null && type.equals("1"))
				holder.typeView.setText(context.getResources().getString(
						R.string.home));
			else if (type != null && type.equals("3"))
				holder.typeView.setText(context.getResources().getString(
						R.string.work));
			else if (type != null && type.equals("4"))
				holder.typeView.setText(context.getResources().getString(
						R.string.fax));
			else if (type != null && type.equals("5"))
				holder.typeView.setText(context.getResources().getString(
						R.string.fax));
			else if (type != null && type.equals("6"))
				holder.typeView.setText(context.getResources().getString(
						R.string.pager));
			else if (type != null && type.equals("7"))
				holder.typeView.setText(context.getResources().getString(
						R.string.other));
			else if (type != null && type.equals("8"))
				holder.typeView.setText("Callback");
			else if (type != null && type.equals("0"))
				holder.typeView.setText("Custom");
			else
				holder.typeView.setText("Number");
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a non-null static pager is switched, to index 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					if (Home.viewPager != null)
						Home.viewPager.setCurrentItem(1);
				}

				// The static digits field may be null when no dialer exists; then only the pager
				// switch and finish() happen. The cursor is placed after the last digit.
				if (DialerFragment.digitsEditText != null) {
					DialerFragment.digitsEditText.setText(contactNumber.getNumber());
					DialerFragment.digitsEditText.setSelection(DialerFragment.digitsEditText.getText()
							.length());
				}
				((Activity) context).finish();

			}
		});

		return view;
	}

	/**
	 * Holds the row's child views for one getView call; it is not attached to the row as a tag.
	 */
	public class ViewHolder {
		TextView numberView, typeView;
		ImageView callImage, chatImage;
		LinearLayout itemLayout;
	}

}
