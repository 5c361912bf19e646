/*
 * Shows the getting-started screen for exploring with a robot. The robot comes from the launch
 * intent and is replaced by the saved copy after recreation. It is passed to the embedded fragment
 * only on first creation, and it is saved to the Bundle in onSaveInstanceState.
 */
package com.jalnomex.android.app.robot.exploration.start;

import android.os.Bundle;
import android.view.View;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StartExplorationActivity extends BaseActivity {
   
   private Robot robot;
   public static final Companion Companion = new Companion(null);
   private HashMap viewCache;
   /**
    * Called after the intent extras are read, so a saved robot replaces the one from the intent.
    */
   private final void restoreState(Bundle bundle) {
      this.robot = (Robot)bundle.getParcelable("ROBOT");
   }
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_start_exploration);
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         this.robot = (Robot)extras.getParcelable("ROBOT");
      }

      if(savedInstanceState != null) {
         this.restoreState(savedInstanceState);
      }

      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setTitle(this.getString(R.string.getting_started));
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new StartExplorationCloseListener(this));
      StartExplorationFragment fragment = (StartExplorationFragment)this.getSupportFragmentManager().findFragmentById(R.id.start_exploration_fragment);
      // Skipped when savedInstanceState is non-null, so a recreated fragment is not set up again
      // here.
      if(fragment != null && savedInstanceState == null) {
         fragment.setup(this.robot);
      }

   }
   @Override

   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putParcelable("ROBOT", this.robot);
   }

   /**
    * Caches views by id in a lazily created map; a null lookup result is stored but retried on
    * each call.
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
