/*
 * Handles notification actions about a floor plan failure by matching each intent's action against
 * six string constants. Every matched action first clears all of the app's notifications, and five
 * of them then read the "serial" extra and launch a coroutine handler for exploration, docking or
 * cleaning. Those handlers run on the main dispatcher under one shared Job, after onHandleIntent
 * has already returned on the service's worker thread. Two repositories are built lazily on first
 * access and exposed through public getters. The action strings are assigned in the static
 * initializer, and two of them are also exposed through static getters and the companion.
 */
package com.jalnomex.android.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.jalnomex.android.clients.beehive.BeehiveRepository;
import com.jalnomex.android.clients.nucleo.NucleoRepository;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class FloorPlanFailService extends IntentService{
  /**
   * Action names are set only in the static initializer; an intent must carry one of these exact
   * strings to be handled.
   */
  private static String ACTION_TRY_AGAIN_EXPLORATION;
  private static String ACTION_TRY_AGAIN_MAP_CLEANING;
  private static String ACTION_CLEAN_ANYWAY;
  private static String ACTION_DOCK;
  private static String ACTION_CANCEL;
  private static String ACTION_STOP_AND_START_EXPLORATION;

  /**
   * Parent job for every coroutine launched from this service.
   */
  private final Job job = JobKt.Job(null);

  /**
   * The scope combines that job with the main dispatcher.
   */
  private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(this.job));

  public static final Companion COMPANION;

  static final KProperty[] PROPERTY_DELEGATES;
  /**
   * Each repository is built by its provider on the first getter call and then reused.
   */
  private final Lazy nucleoRepositoryLazy = LazyKt.lazy( new NucleoRepositoryProvider(this,
      null, null));
  private final Lazy beehiveRepositoryLazy = LazyKt.lazy( new BeehiveRepositoryProvider(this,
      null, null));


  public static final String getCancelAction() {
    return ACTION_CANCEL;
  }
  public static final String getTryAgainMapCleaningAction() {
    return ACTION_TRY_AGAIN_MAP_CLEANING;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Intrinsics.areEqual is null-safe, so a null intent or action matches no branch and the call
    // does nothing.
    if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_TRY_AGAIN_EXPLORATION)) {
      // Notifications are cleared before the extras are checked, so they are gone even when the
      // check below throws.
      NotificationManagerCompat.from(getApplicationContext()).cancelAll();
      Bundle extras = intent.getExtras();
      if (extras == null) {
        // An intent without extras fails here instead of launching a handler; a missing "serial"
        // key is passed on as null.
        throw new NullPointerException();
      }
      String serial = extras.getString("serial");
      // launch returns at once and the handler runs later on the main thread, so onHandleIntent
      // does not wait for it.
      BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
          new TryAgainExplorationHandler(this ,serial,
              null));

    } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_STOP_AND_START_EXPLORATION)) {
      NotificationManagerCompat.from(getApplicationContext()).cancelAll();

      Bundle extras = intent.getExtras();
      if (extras == null) {
        throw new NullPointerException();
      }
      String serial = extras.getString("serial");
      BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
          new StopAndStartExplorationHandler(this ,serial,
              null));

    } else  if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_DOCK)) {
      NotificationManagerCompat.from(getApplicationContext()).cancelAll();
      Bundle extras = intent.getExtras();
      if (extras == null) {
        throw new NullPointerException();
      }
      String serial = extras.getString("serial");

        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DockHandler(this, serial, null));

    } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_CLEAN_ANYWAY)) {
      NotificationManagerCompat.from(getApplicationContext()).cancelAll();
      Bundle extras = intent.getExtras();
      if (extras == null) {
        throw new NullPointerException();
      }
      String serial = extras.getString("serial");

        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CleanAnywayHandler(this, serial, null));

    } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_TRY_AGAIN_MAP_CLEANING)) {
      NotificationManagerCompat.from(getApplicationContext()).cancelAll();
      Bundle extras = intent.getExtras();
      if (extras == null) {
        throw new NullPointerException();
      }
      String serial = extras.getString("serial");

        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TryAgainMapCleaningHandler(this, serial, null));

    } else if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_CANCEL)) {
      // Cancel only dismisses the notifications and starts no handler.
      NotificationManagerCompat.from(getApplicationContext()).cancelAll();
    }
  }

  /**
   * Returns the same repository instance on every call after the first.
   */
  public final NucleoRepository getNucleoRepository() {
    Lazy lazy = this.nucleoRepositoryLazy;
    KProperty property = PROPERTY_DELEGATES[0];
    return (NucleoRepository) lazy.getValue();
  }

  public final BeehiveRepository getBeehiveRepository() {
    Lazy lazy = this.beehiveRepositoryLazy;
    KProperty property = PROPERTY_DELEGATES[1];
    return (BeehiveRepository) lazy.getValue();
  }

  /**
   * Forwards to the static getters, so both paths return the same action strings.
   */
  public static final class Companion {

    public final String getCancelAction() {
      return FloorPlanFailService.getCancelAction();
    }
    public final String getTryAgainMapCleaningAction() {
      return FloorPlanFailService.getTryAgainMapCleaningAction();
    }


    private Companion(){
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

  }

  static {
    // Property metadata for the lazily injected repositories.
    KProperty[] properties = new KProperty[2];
    // Slot 0 holds the nucleo property and slot 1 the beehive property, matching the indexes the
    // two getters read.
    PropertyReference1Impl nucleoProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FloorPlanFailService.class), "nucleoRepository",
        "getNucleoRepository()Lcom/jalnomex/android/clients/nucleo/NucleoRepository;");
    Reflection.property1(nucleoProperty);
    properties[0] = nucleoProperty;
    PropertyReference1Impl beehiveProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FloorPlanFailService.class), "beehiveRepository",
        "getBeehiveRepository()Lcom/jalnomex/android/clients/beehive/BeehiveRepository;");
    Reflection.property1(beehiveProperty);
    properties[1] = beehiveProperty;
    PROPERTY_DELEGATES = properties;
    // The companion and action strings are set only here, so they exist before any instance
    // handles an intent.
    COMPANION = new Companion(null);
    ACTION_TRY_AGAIN_EXPLORATION = "TRY_AGAIN_EXPLORATION";
    ACTION_TRY_AGAIN_MAP_CLEANING = "TRY_AGAIN_MAP_CLEANING";

    ACTION_CLEAN_ANYWAY = "CLEAN_ANYWAY";
    ACTION_DOCK = "DOCK";
    ACTION_CANCEL = "CANCEL";
    ACTION_STOP_AND_START_EXPLORATION = "STOP_AND_START_EXPLORATION";
  }

  public FloorPlanFailService(){
    // IntentService uses this string as the name of its worker thread.
    super("CleanAnywayWithoutFloorPlanService");
  }
}
