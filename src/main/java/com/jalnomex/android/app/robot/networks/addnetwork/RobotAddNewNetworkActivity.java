/*
 * Lets the user choose a Wi-Fi network for the robot to join, either from a list the robot reports
 * or by typing an SSID. onCreate reads the robot and its already configured networks from the
 * launching intent. startScan then runs AddNetworkScanTask off the main thread, and its result
 * fills availableNetworks, which AddNetworkAdapter shows. Tapping a row, submitting the typed
 * SSID, or autoConnectKnownNetwork all lead to openPasswordActivity, and onActivityResult records
 * whether a later scan may open the password screen by itself. The choose-network container is
 * hidden while a scan runs and is shown again when no automatic jump happens.
 */
package com.jalnomex.android.app.robot.networks.addnetwork;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.networks.icons.WifiIconResolver;
import com.jalnomex.android.robotservices.wifi.WifiNetwork;
import com.jalnomex.android.app.robot.networks.setpassword.RobotAddNetworkPasswordActivity;
import com.jalnomex.android.api.robot.ApiClient;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.dialog.DialogHelper;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.helpers.wifi.ConnectivityHelper;
import com.jalnomex.android.utils.Logger;
import com.jalnomex.android.views.NeatoToolbar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.parceler.Parcels;

public class RobotAddNewNetworkActivity extends BaseActivity
{
	protected RecyclerView	wifiRecyclerView;

	private AddNetworkAdapter		adapter;
	private RecyclerView.LayoutManager	layoutManager;

	ApiClient						networkService	= new ApiClient();

	/**
	 * Holds the latest scan task; startScan replaces it with a new task on every call.
	 */
	RobotAddNewNetworkActivity.AddNetworkScanTask		scanTask;

	/**
	 * Builds the scan tasks for startScan. It is created in onCreate, so it has to exist before
	 * startScan runs.
	 */
	public RobotAddNewNetworkActivity.AddNetworkScanTaskFactory	scanTaskFactory;
	public Robot					robot;
	private EditText				ssidEditText;

	NeatoToolbar					toolbar;

	/**
	 * Used both as the preference key for the typed SSID and as the intent extra key for the SSID
	 * sent to the password screen.
	 */
	private final String			ssidKey						= "SSID";
	private final String			configuredWifisKey			= "ROBOT_CONFIGURED_WIFIS";

	/**
	 * Networks the robot already has; autoConnectKnownNetwork never auto-opens the password screen
	 * for an SSID found here. It stays empty when the launching intent has no such extra.
	 */
	public List<WifiNetwork>		configuredNetworks			= new ArrayList<WifiNetwork>();

	/**
	 * While false, a finished scan may open the password screen on its own. onActivityResult sets
	 * it from the password screen's result.
	 */
	boolean							discardJumpToPassword		= false;

	/**
	 * Maps each SSID from the last successful scan to its signal level. Because it is a HashMap,
	 * duplicate SSIDs collapse to one entry, the last signal level wins, and rows follow the map's
	 * iteration order rather than the robot's order.
	 */
	HashMap<String, Integer>		availableNetworks			= new HashMap<String, Integer>();

	private void restoreState(Bundle savedInstanceState)
	{
		// onCreate calls this after reading the intent extras, so the saved robot replaces the one
		// from the intent. The typed SSID comes back from the preference store, where
		// onSaveInstanceState wrote it, and is empty when nothing was stored.
		this.robot = Parcels.unwrap(savedInstanceState.getParcelable("ROBOT"));
		String extraSSID = getPreferenceStore().getString(ssidKey, "");
		ssidEditText.setText(extraSSID);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putParcelable("ROBOT", Parcels.wrap(robot));
		getPreferenceStore().putString(ssidKey, ssidEditText.getText().toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_network_add_choose);

		scanTaskFactory = new AddNetworkScanTaskFactory();

		/**
		 * networks recycler view and animation
		 * and init the recycler component
		 */
		wifiRecyclerView = (RecyclerView) findViewById(R.id.wifi_recycler_view);

		wifiRecyclerView.setHasFixedSize(true);

		DefaultItemAnimator animator = new DefaultItemAnimator();
		animator.setSupportsChangeAnimations(false);
		wifiRecyclerView.setItemAnimator(animator);

		layoutManager = new LinearLayoutManager(this);
		wifiRecyclerView.setLayoutManager(layoutManager);

		adapter = new AddNetworkAdapter();
		wifiRecyclerView.setAdapter(adapter);

		toolbar = (NeatoToolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.close);
		toolbar.setNavigationContentDescription(R.string.accessibility_back_or_close_button);
		toolbar.setTitle(getString(R.string.title_activity_robot_add_networks));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				RobotAddNewNetworkActivity.this.finish();
			}
		});

		ssidEditText = (EditText) findViewById(R.id.manualSSID);
		ssidEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Reacts to a hardware Enter key or the keyboard's Done action. Any other action
				// falls through to the final return true, which consumes it without doing
				// anything.
				if (
								(event != null
										&&
										(event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
										||
										(actionId == EditorInfo.IME_ACTION_DONE))
				{
					// Blank or whitespace-only input shows a hint and returns false, so the event
					// is not consumed. Otherwise the untrimmed text is passed on with auto set to
					// false.
					if (
									ssidEditText.getText() == null
											||
											"".equalsIgnoreCase(ssidEditText.getText()
													.toString().trim()))
					{
						Toast.makeText(getApplicationContext(),
										getString(R.string.insert_wifi_ssid), Toast.LENGTH_SHORT)
								.show();
						return false;
					}
					openPasswordActivity(ssidEditText.getText().toString(), false);
				}
				return true;
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			this.robot = Parcels.unwrap(extras.getParcelable("ROBOT"));
			if (extras.getSerializable(configuredWifisKey) != null)
			{
				// Unchecked cast: the extra is taken to be a list of WifiNetwork, which is what
				// RobotNetworksFragment sends as an ArrayList.
				configuredNetworks = (List<WifiNetwork>) extras.getSerializable(configuredWifisKey);
			}
		}

		if (savedInstanceState != null)
		{
			restoreState(savedInstanceState);
		}

		// Unless the app-wide flag skips the scan, the list container stays hidden until
		// autoConnectKnownNetwork or onActivityResult shows it.
		if (!NeatoApplication.skipNetworkScan)
		{
			findViewById(R.id.chooseNetworkContainer).setVisibility(View.INVISIBLE);
			startScan();
		}
	}

	public void startScan()
	{
		try
		{
			scanTask = scanTaskFactory.createScanTask();
			// The URL is built from the robot; a MalformedURLException is only logged, and no task
			// runs.
			scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new URL(RobotUrlBuilder.buildUrl(robot)));
		}
		catch (MalformedURLException e)
		{
			Logger.error("RobotAddNewNetworkActivity", "Exception", e);
		}
	}

	public class AddNetworkScanTaskFactory
	{
		public AddNetworkScanTask createScanTask()
		{
			return new AddNetworkScanTask();
		}
	}

	public class AddNetworkScanTask extends AsyncTask<URL, Integer, List<WifiNetwork>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(getApplicationContext().getString(
							R.string.robot_is_scanning_for_available_networks));
		}

		@Override
		protected List<WifiNetwork> doInBackground(URL... urls)
		{
			List<WifiNetwork> list;
			// The first call's result is thrown away, and only the list fetched after a 7000 ms
			// pause is returned. Each scan therefore takes at least seven seconds plus two
			// requests. An interrupt only ends the pause early.
			networkService.getAvailableNetworks(RobotAddNewNetworkActivity.this, robot);
			try
			{
				Thread.sleep(7000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			list = networkService.getAvailableNetworks(RobotAddNewNetworkActivity.this, robot);
			return list;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}

		@Override
		protected void onPostExecute(List<WifiNetwork> networks)
		{
			super.onPostExecute(networks);
			hideProgress();
			if (networks != null)
			{
				// A non-null result replaces the whole map, so rows from earlier scans disappear.
				// A null result leaves the old map as it was and shows an error dialog.
				availableNetworks.clear();
				for (WifiNetwork network : networks)
				{
					availableNetworks.put(network.getSsid(), network.getSignalLevel());
				}
				adapter.notifyDataSetChanged();
				// Runs after the adapter is refreshed, so the list is already up to date beneath
				// the password screen if that screen opens automatically.
				autoConnectKnownNetwork();
			}
			else
			{
				DialogHelper.showErrorDialog();
				Logger.error("RobotAddNewNetworkActivity",
								"Something wrong appens during get robot available wifi list!");
			}
		}
	}

	public class AddNetworkAdapter extends RecyclerView.Adapter<AddNetworkAdapter.AddNetworkViewHolder>
	{

		// Create new views (invoked by the layout manager)
		@Override
		public RobotAddNewNetworkActivity.AddNetworkAdapter.AddNetworkViewHolder onCreateViewHolder(
						ViewGroup parent, int viewType)
		{
			// create a new view
			View view = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.robot_network_item_list, parent, false);
			return new AddNetworkViewHolder((RelativeLayout) view);
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(AddNetworkViewHolder holder, int position)
		{
			// Positions beyond the map size are ignored, and the row keeps whatever it showed
			// before.
			if (availableNetworks.size() <= position)
			{
				return;
			}
			// Both arrays come from the same unchanged HashMap, so the same index pairs each SSID
			// with its own signal level. They are rebuilt on every bind, so each bind costs time
			// proportional to the map size.
			holder.ssidText.setText((String) availableNetworks.keySet().toArray()[position]);
			int iconResource =
							WifiIconResolver.getIconResource((Integer) availableNetworks.values().toArray()[position]);
			// A result of -1 means no icon. The view is then set to GONE, so a recycled row does
			// not keep a stale image.
			if (iconResource != -1)
			{
				holder.wifiIcon.setVisibility(View.VISIBLE);
				holder.wifiIcon.setImageResource(iconResource);
			}
			else
			{
				holder.wifiIcon.setVisibility(View.GONE);
			}
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount()
		{
			return availableNetworks.size();
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		public class AddNetworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			public RelativeLayout	layout;
			public TextView			ssidText;
			public ImageView		wifiIcon;

			public AddNetworkViewHolder(RelativeLayout layout)
			{
				super(layout);
				layout.setOnClickListener(this);
				this.layout = layout;
				ssidText = (TextView) layout.findViewById(R.id.ssidText);
				wifiIcon = (ImageView) layout.findViewById(R.id.wifiIcon);
			}

			@Override
			public void onClick(View v)
			{
				int position = getAdapterPosition();
				Logger.debug("RobotAddNewNetworkActivity", "clicked position " + position);

				if (availableNetworks.size() <= position)
				{
					return;
				}

				// Uses the same key-set index as onBindViewHolder, so the tapped row maps to the
				// SSID it shows as long as the map has not changed since binding.
				openPasswordActivity((String) availableNetworks.keySet().toArray()[position], false);
			}
		}
	}

	/**
	 * Opens the password screen for ssidName with request code 1000, the code onActivityResult
	 * checks for. The auto flag marks an automatic jump: it is sent as JUMP_TO_PASSWORD and also
	 * swaps this screen's exit animation for a fade-out.
	 */
	private void openPasswordActivity(String ssidName, boolean auto)
	{
		Intent intent = new Intent(getApplicationContext(), RobotAddNetworkPasswordActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(ssidKey, ssidName);
		intent.putExtra("ROBOT", robot);
		intent.putExtra("JUMP_TO_PASSWORD", auto);

		startActivityForResult(intent, 1000);

		if (auto)
		{
			this.overridePendingTransition(0, R.anim.fade_out);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000)
		{
			// If the flag is missing it defaults to true, so later scans stop opening the password
			// screen by themselves unless that screen returns false.
			discardJumpToPassword =
							data.getExtras().getBoolean("DISCARD_JUMP_TO_PASSWORDNOW_ON", true);
			findViewById(R.id.chooseNetworkContainer).setVisibility(View.VISIBLE);
		}
	}

	private void autoConnectKnownNetwork()
	{
		// Example: the phone is on "Home", the scan lists "Home" and "Office", and the configured
		// list lacks "Home". The password screen then opens for "Home" with auto set to true, and
		// the container stays hidden. If "Home" is already configured, or the phone's SSID is not
		// in the scan, the container is shown instead. The match against the scan is
		// case-sensitive; the configured-list check ignores case.
		if (!discardJumpToPassword)
		{
			String currentSSID = ConnectivityHelper.getCurrentSsid(getApplicationContext());
			boolean autoDone = false;
			for (String key : availableNetworks.keySet())
			{
				if (key.equals(currentSSID))
				{
					if (!containsNetwork(configuredNetworks, key))
					{
						openPasswordActivity(key, true);
						autoDone = true;
						break;
					}
				}
			}
			if (!autoDone)
			{
				findViewById(R.id.chooseNetworkContainer).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			findViewById(R.id.chooseNetworkContainer).setVisibility(View.VISIBLE);
		}
	}

	private boolean containsNetwork(List<WifiNetwork> networksList, String ssidToSearch)
	{
		// Compares ignoring case and skips entries whose SSID is null; an empty list returns
		// false.
		for (WifiNetwork aNetwork : networksList)
		{
			if (aNetwork.getSsid() != null)
			{
				if (aNetwork.getSsid().equalsIgnoreCase(ssidToSearch))
				{
					return true;
				}
			}
		}
		return false;
	}

}
