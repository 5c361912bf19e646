/*
 * Lets the user rename a robot and submit the new name. onCreate fills the name field from the
 * robot passed in the launch intent, then lets any saved state override it, and wires the toolbar,
 * text and editor listeners. submitClick checks the length: a name longer than 20 shows a warning,
 * otherwise saveName launches SaveNameCoroutine on a main-thread scope. That scope is tied to a
 * single Job, which onDestroy cancels. The typed name survives recreation through the preference
 * store, not the Bundle.
 */
package com.jalnomex.android.app.robot.editname;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.app.robot.model.Robot;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.helpers.dialog.DialogHelper;
import com.jalnomex.android.utils.StringUtils;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class RobotEditNameActivity extends BaseActivity {
   
   /**
    * Parent job of every coroutine launched from scope; cancelling it in onDestroy stops a save
    * still in flight.
    */
   private final Job job = JobKt.Job(null);
   /**
    * Runs on the main dispatcher, so coroutine code can touch views directly.
    */
   private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope( Dispatchers.getMain().plus( job ) );
   public static final Companion Companion = new Companion(null);
   private static final String TAG = "RobotEditNameActivity";
   /**
    * Key under which the name being typed is kept in the preference store between
    * onSaveInstanceState and restoreState.
    */
   private static String nameStateKey = "WRITING_ROBOT_NAME";
   public static String savedName;
   private Robot robot;
   /**
    * Captured in onCreate before submitClick can switch the field to the attention color; the
    * getters expose these original colors.
    */
   private int defaultTextColor;
   private int hintTextColor;
   private HashMap viewCache;
   /**
    * The repository is built only on the first getBeehiveRepository call, not when the activity is
    * created.
    */
   private final Lazy beehiveRepositoryLazy =
         LazyKt.lazy( new BeehiveRepositoryProvider(this, null, null) );

   // Launches the coroutine that sends the new name
   private final void saveName() {
      BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SaveNameCoroutine(this, null));
   }

   /**
    * Static accessor that gives code outside the class a way to reach the private repository
    * getter.
    */
   public static final BeehiveRepository beehiveRepositoryOf(RobotEditNameActivity activity) {
      return activity.getBeehiveRepository();
   }

   public final int getHintTextColor() {
      return this.hintTextColor;
   }

   public final int getDefaultTextColor() {
      return this.defaultTextColor;
   }

   public final Robot getRobot() {
      return this.robot;
   }

   /**
    * The robot comes back from the Bundle, but the name comes from the preference store, with an
    * empty default. That overrides the robot's own name that onCreate has just set from the
    * intent.
    */
   private final void restoreState(Bundle savedInstanceState) {
      this.robot = (Robot)savedInstanceState.getParcelable("ROBOT");
      String name = this.getPreferenceStore().getString(nameStateKey, "");
      ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).setText("");
      ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).append(name);
   }

   private final BeehiveRepository getBeehiveRepository() {
      return (BeehiveRepository)this.beehiveRepositoryLazy.getValue();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_robot_edit_name);
      ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).addTextChangedListener(new NameTextWatcher(this));
      // Read before any error styling, so these are the field's original colors.
      this.defaultTextColor = ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).getTextColors().getDefaultColor();
      this.hintTextColor = ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).getCurrentHintTextColor();
      ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).setOnEditorActionListener(new NameEditorActionListener(this));
      Bundle extras = this.getIntent().getExtras();
      if(extras != null) {
         this.robot = (Robot)extras.getParcelable("ROBOT");
         ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).setText("");
         ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).append(this.robot.getName());
      }

      // Runs after the intent extras, so a restored robot and typed name replace the values taken
      // from the intent.
      if(savedInstanceState != null) {
         this.restoreState(savedInstanceState);
      }

      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationIcon(R.drawable.close);
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setTitle(this.getString(R.string.title_activity_robot_edit_name));
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setNavigationOnClickListener(new EditNameCloseListener(this));
      ((NeatoToolbar)this.findCachedViewById(ViewIds.toolbar)).setOnMenuItemClickListener(new SubmitMenuItemClickListener(this));
   }

   @Override
   protected void onDestroy() {
      // Cancels the shared job before teardown, so a pending save does not touch a destroyed
      // activity.
      job.cancel((CancellationException) null);
      super.onDestroy();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putParcelable("ROBOT", this.robot);
      // Keep the name being typed so it survives recreation
      this.getPreferenceStore().putString(nameStateKey, String.valueOf(((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).getText()));
   }

   public final void submitClick(View view) {
      if(StringsKt.equals("", String.valueOf(((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).getText()), true)) {
         ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).setText("");
      }

      // Limit is inclusive: a name whose StringUtils.lengthOf is 20 is saved, one of 21 gets the
      // warning.
      int maxName = 20;
      if(StringUtils.INSTANCE.lengthOf(String.valueOf(((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).getText())) > maxName) {
         ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).setTextColor(this.getResources().getColor(R.color.color_attention));
         ((AppCompatEditText)this.findCachedViewById(ViewIds.nameField)).setHintTextColor(this.getResources().getColor(R.color.color_attention));
         // Skips the dialog when the activity is already finishing, but still returns without
         // saving.
         if(!this.isFinishing()) {
            AlertDialog.Builder builder = DialogHelper.INSTANCE.createBuilder(this);
            builder.setTitle(R.string.robot_name_is_too_long);
            // Not cancelable, so the user has to press OK to close it.
            builder.setCancelable(false);
            builder.setMessage(R.string.robot_name_is_too_long_message);
            builder.setPositiveButton(R.string.ok, DismissClickListener.INSTANCE);
            // Kept through setDialog and then shown; it is styled after show().
            this.setDialog(builder.create());
            this.getDialog().show();
            DialogHelper.INSTANCE.styleDialog(this.getApplicationContext(), this.getDialog());
         }
         // An over-long name never reaches saveName; the text and hint stay in the attention
         // color.
         return;
      }

      this.saveName();
   }

   /**
    * Memoizes lookups by id in a lazily created map. A null result is stored, but since get
    * returns null it is looked up again on every call.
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

   /**
    * The static savedName holds a new name until the settings screen that opened the rename takes it and clears it.
    */
   public static final class Companion {
      public final void setSavedName(String name) {
         RobotEditNameActivity.savedName = name;
      }

      public final String getSavedName() {
         return RobotEditNameActivity.savedName;
      }

      private Companion() {
      }

      /**
       * Public constructor that takes a marker and is used for the static Companion field; it
       * delegates to the private constructor.
       */
      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
