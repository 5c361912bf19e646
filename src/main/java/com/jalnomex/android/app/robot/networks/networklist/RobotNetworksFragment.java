/*
 * Shows the networks a robot already has configured and lets the user refresh them, open a
 * network's details, or add a new one. setRobot and onResume start a NetworkListScanTask; its
 * result replaces networks and refreshes NetworkListAdapter, and swipe-to-refresh does the same.
 * The static shouldRefresh flag and isFirstLoad decide whether onResume reloads, which progress
 * message appears, and whether the fetch waits seven seconds. The current list is passed to
 * RobotAddNewNetworkActivity so that screen can tell which networks are already configured.
 */
package com.jalnomex.android.app.robot.networks.networklist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.app.robot.networks.addnetwork.RobotAddNewNetworkActivity;
import com.jalnomex.android.app.robot.networks.icons.WifiIconResolver;
import com.jalnomex.android.robotservices.wifi.WifiNetwork;
import com.jalnomex.android.app.robot.networks.networkdetail.RobotNetworkDetailsActivity;
import com.jalnomex.android.api.robot.ApiClient;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.helpers.http.RobotUrlBuilder;
import com.jalnomex.android.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.parceler.Parcels;

public class RobotNetworksFragment extends Fragment
{

	private RecyclerView	networkRecyclerView;

	@SuppressWarnings("rawtypes")
	private RecyclerView.Adapter	adapter;

	/**
	 * True until the first background fetch starts. The first load skips the 7000 ms pause and
	 * shows a progress indicator with no message.
	 */
	private boolean isFirstLoad = true;

	private RecyclerView.LayoutManager	layoutManager;

	private SwipeRefreshLayout	swipeRefreshLayout;
	private ImageButton			addButton;

	ApiClient					networkService	= new ApiClient();

	/**
	 * Static, so every instance shares it. onCreate sets it true, and the first task that starts
	 * while the fragment is attached clears it. After that, onResume stops reloading until
	 * something sets it again.
	 */
	public static boolean				shouldRefresh = true;

	public Robot							robot;

	/**
	 * Replaced as a whole by each non-null fetch result. It is also handed to the add-network
	 * screen as its configured-networks extra.
	 */
	private ArrayList<WifiNetwork> networks = new ArrayList<WifiNetwork>();

	public NetworkListScanTaskFactory scanTaskFactory;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		scanTaskFactory = new NetworkListScanTaskFactory();
		shouldRefresh = true;
		isFirstLoad = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					android.os.Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_robot_networks, container, false);

		this.networkRecyclerView = (RecyclerView) v.findViewById(R.id.robot_networks_recycler_view);

		this.networkRecyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(getActivity());
		this.networkRecyclerView.setLayoutManager(layoutManager);

		this.adapter = new NetworkListAdapter();
		this.networkRecyclerView.setAdapter(adapter);

		swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh()
			{
				loadNetworks();
			}
		});

		// Configure the refreshing colors
		swipeRefreshLayout.setColorSchemeResources(R.color.color_primary,
						R.color.color_primary_dark, R.color.color_dark);

		addButton = (ImageButton) v.findViewById(R.id.float_btn_plus);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				openAddNetwork();
			}
		});

		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Needs a robot, so a resume before setRobot does nothing. setRobot itself loads no matter
		// what the flag says.
		if (this.robot != null && shouldRefresh)
		{
			loadNetworks();
		}
	}

	public void setRobot(Robot robot)
	{
		this.robot = robot;
		loadNetworks();
	}

	private void loadNetworks()
	{
		try
		{
			NetworkListScanTask scanTask = scanTaskFactory.createScanTask();
			// Each call creates a fresh task, since an AsyncTask can run only once. A malformed
			// robot URL is only logged.
			scanTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new URL(RobotUrlBuilder.buildUrl(this.robot)));
		}
		catch (MalformedURLException e)
		{
			Logger.error("RobotNetworksFragment", "Exception", e);
		}
	}

	private void openAddNetwork()
	{
		Intent intent = new Intent(NeatoApplication.getAppContext(), RobotAddNewNetworkActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("ROBOT", Parcels.wrap(this.robot));
		// The list travels as a Serializable extra. The add screen will not auto-open the password
		// step for any SSID in it. Request code 1236 comes back to onActivityResult, which only
		// passes it to the superclass.
		intent.putExtra("ROBOT_CONFIGURED_WIFIS", networks);
		startActivityForResult(intent, 1236);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class NetworkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public int getItemViewType(int position)
		{
			// There is only one view type, so every holder is a NetworkItemViewHolder and the cast
			// in onBindViewHolder holds.
			return 0;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// create a new view
			View view = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.robot_network_item_list, parent, false);
			RecyclerView.ViewHolder vh = new NetworkItemViewHolder((RelativeLayout) view);
			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{

			// - get element from your dataset at this position
			// - replace the contents of the view with that element
			WifiNetwork network = networks.get(position);

			NetworkItemViewHolder itemHolder = (NetworkItemViewHolder) holder;
			itemHolder.ssidText.setText(network.getSsid());

			// The connected network gets the check icon and the primary text color; the others get
			// a signal-strength icon and normal text. Both branches set the color, so a recycled
			// row never keeps the wrong one.
			if (network.isConnected())
			{
				itemHolder.wifiIcon.setImageResource(R.drawable.connected_wifi_check);
				itemHolder.ssidText.setTextColor(getResources().getColor(
								R.color.color_primary
				));
			}
			else
			{
				itemHolder.wifiIcon.setImageResource(WifiIconResolver.getIconResource(network
								.getSignalLevel()));
				itemHolder.ssidText.setTextColor(getResources().getColor(
								R.color.text_color_primary
				));
			}

		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount()
		{
			return networks.size();
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		public class NetworkItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			public TextView			ssidText;
			public ImageView		wifiIcon;

			public NetworkItemViewHolder(RelativeLayout layout)
			{
				super(layout);
				layout.setOnClickListener(this);
				ssidText = (TextView) layout.findViewById(R.id.ssidText);
				wifiIcon = (ImageView) layout.findViewById(R.id.wifiIcon);
			}

			@Override
			public void onClick(View v)
			{
				int position = getAdapterPosition();
				// NO_POSITION occurs while the adapter is being updated; ignoring the click keeps
				// networks.get from being called with -1.
				if (position == RecyclerView.NO_POSITION) return;

				WifiNetwork network = networks.get(position);

				Intent detail = new Intent(NeatoApplication.getAppContext(), RobotNetworkDetailsActivity.class);
				detail.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				detail.putExtra("NETWORK", (android.os.Parcelable) network);
				detail.putExtra("ROBOT", robot);

				// On Lollipop and later, the SSID text is shared with the details screen under the
				// name ssidTransition. The activity starts that screen so the transition options
				// take effect. Older versions start it from the fragment without the animation.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					// shared element transition of the SSID text
					ssidText.setTransitionName("ssidTransition");
					Pair<View, String> ssidPair =
									Pair.create(ssidText, "ssidTransition");
					ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat
									.makeSceneTransitionAnimation(getActivity(), ssidPair);

					getActivity().startActivity(detail, transitionActivityOptions.toBundle());
				}
				else
				{
					startActivity(detail);
				}
			}
		}
	}

	public class NetworkListScanTaskFactory
	{
		public NetworkListScanTask createScanTask()
		{
			return new NetworkListScanTask();
		}
	}

	public class NetworkListScanTask extends AsyncTask<URL, Integer, ArrayList<WifiNetwork>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Progress is shown only while the fragment is attached and shouldRefresh is set. A
			// swipe refresh after the flag is cleared relies on the swipe indicator alone.
			if (isAdded() && shouldRefresh)
			{
				if (!isFirstLoad)
					((BaseActivity) getActivity()).showProgress(getContext().getString(
									R.string.robot_is_updating_its_wifi_list));
				else
					((BaseActivity) getActivity()).showProgress();
				shouldRefresh = false;
			}
		}

		@Override
		protected ArrayList<WifiNetwork> doInBackground(URL... urls)
		{
			ArrayList<WifiNetwork> list;

			// The activity is checked both before and after the pause because the fragment may be
			// detached in between. If it is missing either time, the task returns null, and
			// onPostExecute keeps the old list.
			FragmentActivity activity = getActivity();
			if (activity != null && activity instanceof BaseActivity)
				networkService.getRobotNetworks(((BaseActivity) activity), robot);
			else
				return null;

			// Later loads throw away the first fetch and return the one made after a 7000 ms
			// pause. The first load fetches twice with no pause and clears isFirstLoad here, on
			// the worker thread.
			if (!isFirstLoad)
			{
				try
				{
					Thread.sleep(7000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				isFirstLoad = false;
			}

			FragmentActivity currentActivity = getActivity();
			if (currentActivity != null && currentActivity instanceof BaseActivity)
				list = networkService.getRobotNetworks(((BaseActivity) currentActivity), robot);
			else
				return null;
			return list;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}

		@Override
		protected void onPostExecute(ArrayList<WifiNetwork> result)
		{
			super.onPostExecute(result);
			// Does nothing once the fragment is detached. Otherwise it stops the swipe indicator,
			// keeps the old list when the result is null, refreshes the adapter, and hides
			// progress even when none was shown.
			if (isAdded())
			{
				if ((swipeRefreshLayout != null) && (swipeRefreshLayout.isRefreshing()))
				{
					swipeRefreshLayout.setRefreshing(false);
				}

				if (result != null)
				{
					networks = result;
				}
				adapter.notifyDataSetChanged();
				((BaseActivity) getActivity()).hideProgress();
			}
		}
	}

}
