/*
 * Writes a CleaningOptionsViewModel into an Android Parcel and rebuilds it, so the view model can
 * go anywhere a Parcelable is accepted. write and read share an IdentityCollection that gives each
 * instance an integer key. An object met again in the same parcel is then written as its key alone
 * and read back as the same instance. Both methods handle the nineteen boolean fields and the
 * nested robot in one fixed order, and read must mirror write exactly or every later value lands
 * in the wrong field.
 */
package com.jalnomex.android.app.cleaningoptions.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnomex.android.app.robot.model.Robot$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CleaningOptionsViewModel$$Parcelable
    implements Parcelable, ParcelWrapper<CleaningOptionsViewModel> {
  private CleaningOptionsViewModel cleaningOptionsViewModel;

  public CleaningOptionsViewModel$$Parcelable(CleaningOptionsViewModel cleaningOptionsViewModel) {
    this.cleaningOptionsViewModel = cleaningOptionsViewModel;
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts a fresh identity map, matching the fresh map createFromParcel
    // uses on the reading side.
    write(cleaningOptionsViewModel, parcel, flags, new IdentityCollection());
  }

  public static void write(CleaningOptionsViewModel viewModel,
      Parcel parcel, int flags, IdentityCollection identityMap) {
    // A key other than -1 means this instance was already written earlier in this parcel. Example:
    // the first write of an instance emits its new key, 19 flag ints and the robot; a second write
    // with the same map emits only that key.
    int identity = identityMap.getKey(viewModel);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(viewModel));
      parcel.writeInt(viewModel.standard ? 1 : 0);
      parcel.writeInt(viewModel.deep ? 1 : 0);
      parcel.writeInt(viewModel.spotSizeAvailable ? 1 : 0);
      parcel.writeInt(viewModel.large ? 1 : 0);
      parcel.writeInt(viewModel.turbo ? 1 : 0);
      parcel.writeInt(viewModel.firstInit ? 1 : 0);
      parcel.writeInt(viewModel.deepAvailable ? 1 : 0);
      parcel.writeInt(viewModel.doublePass ? 1 : 0);
      parcel.writeInt(viewModel.ecoAvailable ? 1 : 0);
      parcel.writeInt(viewModel.manual ? 1 : 0);
      parcel.writeInt(viewModel.extraCareAvailable ? 1 : 0);
      parcel.writeInt(viewModel.house ? 1 : 0);
      // The robot is written inline between house and eco, sharing this identity map; read expects
      // it at exactly this position.
      Robot$$Parcelable.write(viewModel.robot, parcel, flags, identityMap);
      parcel.writeInt(viewModel.eco ? 1 : 0);
      parcel.writeInt(viewModel.cleaningModifierAvailable ? 1 : 0);
      parcel.writeInt(viewModel.spot ? 1 : 0);
      parcel.writeInt(viewModel.manualCleanAvailable ? 1 : 0);
      parcel.writeInt(viewModel.cleaningProfilesAvailable ? 1 : 0);
      parcel.writeInt(viewModel.turboAvailable ? 1 : 0);
      parcel.writeInt(viewModel.extraCare ? 1 : 0);
    }
  }

  @Override
  public CleaningOptionsViewModel getParcel() {
    return cleaningOptionsViewModel;
  }

  /**
   * Android rebuilds the wrapper through this public static CREATOR field.
   */
  public static final Parcelable.Creator<CleaningOptionsViewModel$$Parcelable> CREATOR = new Parcelable.Creator<CleaningOptionsViewModel$$Parcelable>() {
    @Override
    public CleaningOptionsViewModel$$Parcelable createFromParcel(Parcel parcel) {
      return new CleaningOptionsViewModel$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public CleaningOptionsViewModel$$Parcelable[] newArray(int size) {
      return new CleaningOptionsViewModel$$Parcelable[size];
    }
  };

  public static CleaningOptionsViewModel read(Parcel parcel,
      IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known key resolves to the instance already built. A key still marked reserved means that
    // instance is only partly read, which is treated as a loop and aborts.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (CleaningOptionsViewModel) identityMap.get(identity);
    }
    // The empty instance is registered under a reserved key before any field is read, so the map
    // already holds it while the nested robot is read.
    int reservation = identityMap.reserve();
    // Built with the no-argument constructor, then every field is overwritten, including house and
    // firstInit, whose defaults are true.
    CleaningOptionsViewModel viewModel = new CleaningOptionsViewModel();
    identityMap.put(reservation, viewModel);
    // Booleans travel as ints; only an exact 1 reads as true, and any other value becomes false.
    viewModel.standard = parcel.readInt() == 1;
    viewModel.deep = parcel.readInt() == 1;
    viewModel.spotSizeAvailable = parcel.readInt() == 1;
    viewModel.large = parcel.readInt() == 1;
    viewModel.turbo = parcel.readInt() == 1;
    viewModel.firstInit = parcel.readInt() == 1;
    viewModel.deepAvailable = parcel.readInt() == 1;
    viewModel.doublePass = parcel.readInt() == 1;
    viewModel.ecoAvailable = parcel.readInt() == 1;
    viewModel.manual = parcel.readInt() == 1;
    viewModel.extraCareAvailable = parcel.readInt() == 1;
    viewModel.house = parcel.readInt() == 1;
    viewModel.robot = Robot$$Parcelable.read(parcel, identityMap);
    viewModel.eco = parcel.readInt() == 1;
    viewModel.cleaningModifierAvailable = parcel.readInt() == 1;
    viewModel.spot = parcel.readInt() == 1;
    viewModel.manualCleanAvailable = parcel.readInt() == 1;
    viewModel.cleaningProfilesAvailable = parcel.readInt() == 1;
    viewModel.turboAvailable = parcel.readInt() == 1;
    viewModel.extraCare = parcel.readInt() == 1;
    // Stores the finished instance under the key the writer emitted, so later occurrences of that
    // key return it.
    identityMap.put(identity, viewModel);
    return viewModel;
  }
}
