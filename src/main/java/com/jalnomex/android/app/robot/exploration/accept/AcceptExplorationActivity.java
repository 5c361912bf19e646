/*
 * Shows the screen for accepting an explored floor plan for a robot. It takes the robot and map
 * from the launch intent, or from saved state after recreation. It hands them to the embedded
 * fragment only on first creation. It cancels the push notification that opened it, both on launch
 * and whenever a new intent reaches the running instance.
 */
package com.jalnomex.android.app.robot.exploration.accept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.jalnomex.android.NeatoApplication;
import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.persistentmaps.model.PersistentMap;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AcceptExplorationActivity extends BaseActivity {
   
   private Robot robot;
   private PersistentMap map;
   public static final Companion Companion = new Companion(null);
   private HashMap viewCache;
   /**
    * Runs after the extras in onCreate, so saved values win over the launch intent.
    */
   private final void restoreState(Bundle bundle) {
      this.robot = (Robot)bundle.getParcelable("ROBOT");
      this.map = (PersistentMap)bundle.getParcelable("MAP");
   }
   /**
    * A PUSH_MESSAGE_ID of -1 or a missing key means no notification to clear. Any other value
    * cancels the notification with that id, through the application context.
    */
   private final void dismissPushNotification(Bundle extras) {
      if(extras != null) {
         int messageId = extras.getInt("PUSH_MESSAGE_ID", -1);
         if(messageId != -1) {
            NotificationManagerCompat.from(NeatoApplication.getInstance()).cancel(messageId);
         }
      }

   }
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_accept_exploration);
      Intent intent = this.getIntent();
      Bundle extras = intent.getExtras();
      if(extras != null) {
         this.robot = (Robot)extras.getParcelable("ROBOT");
         this.map = (PersistentMap)extras.getParcelable("MAP");
         this.dismissPushNotification(extras);
      }

      if(savedInstanceState != null) {
         this.restoreState(savedInstanceState);
      }

      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setTitle(this.getString(R.string.title_activity_accept_floor_plan));
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new AcceptExplorationCloseListener(this));
      AcceptExplorationFragment fragment = (AcceptExplorationFragment)this.getSupportFragmentManager().findFragmentById(R.id.start_exploration_fragment);
      // Set up only on first creation; after recreation the fragment is not given robot and map
      // here again.
      if(fragment != null && savedInstanceState == null) {
         fragment.setup(this.robot, this.map);
      }

   }

   /**
    * Only clears the notification; robot and map keep the values from the first intent.
    */
   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.dismissPushNotification(intent.getExtras());
   }
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putParcelable("ROBOT", this.robot);
      outState.putParcelable("MAP", this.map);
   }

   /**
    * Memoizes lookups by id; a null result is stored but looked up again on every call.
    */
   public View findCachedViewById(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View view = (View)this.viewCache.get(id);
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   public static final class Companion {
      
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
