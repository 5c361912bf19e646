/*
 * Shows a screen with a toolbar and a receive-email-updates switch, wires their listeners, then
 * starts a StartupCoroutine in a scope bound to the main thread. The job, its scope and the lazy
 * BeehiveRepository are built in the constructor, so they exist before onCreate runs. onDestroy
 * cancels the job, which ends any coroutine still running in that scope. Views come from
 * findCachedView, which keeps each looked-up view in a map so repeated lookups of one id skip
 * findViewById.
 */
package com.jalnomex.android.app.settings.emailsfromneato;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.jalnomex.android.R;
import com.jalnomex.android.ViewIds;
import com.jalnomex.android.base.BaseActivity;
import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.views.NeatoToolbar;

import java.util.HashMap;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;

public final class EmailFromNeatoActivity extends BaseActivity {
  public static final Companion Companion = new Companion(null);
  private final Lazy beehiveRepositoryLazy;
  private final CoroutineScope scope;
  private final Job job;
  /**
   * Starts false and is read and written only through the protected accessors below.
   */
  private boolean emailUpdatesEnabled;
  private HashMap viewCache;
  static final KProperty[] beehiveRepositoryProperties;

  protected final boolean isEmailUpdatesEnabled() {
    return this.emailUpdatesEnabled;
  }

  protected final void setEmailUpdatesEnabled(boolean enabled) {
    this.emailUpdatesEnabled = enabled;
  }

  public EmailFromNeatoActivity() {
    this.job = JobKt.Job(null);
    // Adding the job to the main dispatcher makes every coroutine launched here run on the UI
    // thread as a child of job, so cancelling job cancels them all.
    this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(this.job));
    // The provider runs on the first getBeehiveRepository call, not at construction.
    this.beehiveRepositoryLazy = LazyKt.lazy(new BeehiveRepositoryProvider(this, null, null));
  }

  // Gives the activity's coroutine scope to its listeners and coroutines.
  public static final CoroutineScope getScope(EmailFromNeatoActivity activity) {
    return activity.scope;
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The layout must be set before any findCachedView call, because the lookups below search this
    // content view.
    this.setContentView(R.layout.activity_email_from_neato);
    ((NeatoToolbar)this.findCachedView(ViewIds.toolbar)).setNavigationIcon(R.drawable.back);
    ((NeatoToolbar)this.findCachedView(ViewIds.toolbar)).setNavigationContentDescription(R.string.accessibility_back_or_close_button);
    NeatoToolbar toolbar = (NeatoToolbar)this.findCachedView(ViewIds.toolbar);
    String title = this.getString(R.string.title_activity_email_from_neato);
    toolbar.setTitle(title);
    ((NeatoToolbar)this.findCachedView(ViewIds.toolbar)).setNavigationOnClickListener(new NavigationClickListener(this));
    ((SwitchCompat)this.findCachedView(ViewIds.switchReceiveEmailUpdate)).setOnCheckedChangeListener(new ReceiveEmailUpdateCheckedListener(this));
    // Launched last, after both listeners are attached; on the main dispatcher it is posted rather
    // than run inline.
    BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupCoroutine(this, null));
  }

  @Override
  protected void onDestroy() {
    // Cancelling before super.onDestroy keeps scoped coroutines from touching this activity once
    // it is destroyed.
    this.job.cancel((CancellationException) null);
    super.onDestroy();
  }

  public final BeehiveRepository getBeehiveRepository() {
    Lazy delegate = this.beehiveRepositoryLazy;
    KProperty property = beehiveRepositoryProperties[0];
    // Returns the same instance on every call after the first.
    return (BeehiveRepository)delegate.getValue();
  }

  public View findCachedView(int id) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    // Example: onCreate asks for the toolbar four times, and only the first call misses and
    // reaches findViewById. A null result is stored too, but because get then returns null, the
    // next call looks it up again.
    View view = (View)this.viewCache.get(id);
    if(view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  // Property metadata for the lazily provided repository.
  static {
    PropertyReference1Impl reference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EmailFromNeatoActivity.class), "beehiveRepository", "getBeehiveRepository()Lcom/jalnomex/android/clients/beehive/BeehiveRepository;");
    Reflection.property1(reference);
    KProperty[] properties = new KProperty[]{reference};
    beehiveRepositoryProperties = properties;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
