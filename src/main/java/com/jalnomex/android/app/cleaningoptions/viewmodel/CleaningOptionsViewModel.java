/*
 * Holds the state of a cleaning-options choice as plain boolean flags plus the robot they apply
 * to: which options are selected and which are marked as available. Every field has a getter and
 * setter that store the value unchanged. Keeping choices exclusive, or matching a choice to its
 * Available flag, is left to callers. The class is both Serializable and annotated for Parceler,
 * and CleaningOptionsViewModel$$Parcelable in this package reads and assigns its package-private
 * fields directly.
 */
package com.jalnomex.android.app.cleaningoptions.viewmodel;

import com.jalnomex.android.app.robot.model.Robot;

import java.io.Serializable;

import org.parceler.Parcel;

/**
 * <p>
 * ViewModel holding the selected cleaning options and which of them are available for the robot.
 * </p>
 *
 */

@Parcel
public class CleaningOptionsViewModel implements Serializable {
    /**
     * The field is package-private rather than private so the Parcelable wrapper can assign it
     * directly. Java serialization also writes this robot, so the object stored here must itself
     * be serializable at that time.
     */
    Robot robot;

    /**
     * All selection flags start false except house.
     */
    boolean eco;
    boolean turbo;
    boolean extraCare;
    boolean deep;

    /**
     * Flags ending in Available are independent of the selection flags: setting one neither
     * changes nor clears the matching choice.
     */
    boolean cleaningProfilesAvailable;

    boolean turboAvailable;
    boolean ecoAvailable;

    boolean extraCareAvailable;

    boolean deepAvailable;

    /**
     * Defaults to true only for instances built in code; an instance read from a parcel gets
     * whatever value was written instead.
     */
    boolean house = true;

    /**
     * house, spot and manual are separate booleans with separate setters, so more than one can be
     * true at once.
     */
    boolean spot;
    boolean manual;

    boolean manualCleanAvailable;

    /**
     * Also starts true, and nothing in this class clears it; only a call to setFirstInit changes
     * it.
     */
    boolean firstInit = true;

    boolean spotSizeAvailable;
    boolean standard;
    boolean large;

    boolean doublePass;
    boolean cleaningModifierAvailable;

    public Robot getRobot() {
        return robot;
    }

    public void setRobot(Robot robot) {
        this.robot = robot;
    }

    public boolean isEco() {
        return eco;
    }

    public void setEco(boolean eco) {
        this.eco = eco;
    }

    public boolean isTurbo() {
        return turbo;
    }

    public void setTurbo(boolean turbo) {
        this.turbo = turbo;
    }

    public boolean isExtraCare() {
        return extraCare;
    }

    public void setExtraCare(boolean extraCare) {
        this.extraCare = extraCare;
    }

    public boolean isHouse() {
        return house;
    }

    public void setHouse(boolean house) {
        this.house = house;
    }

    public boolean isSpot() {
        return spot;
    }

    public void setSpot(boolean spot) {
        this.spot = spot;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean isCleaningProfilesAvailable() {
        return cleaningProfilesAvailable;
    }

    public void setCleaningProfilesAvailable(boolean cleaningProfilesAvailable) {
        this.cleaningProfilesAvailable = cleaningProfilesAvailable;
    }

    public boolean isExtraCareAvailable() {
        return extraCareAvailable;
    }

    public void setExtraCareAvailable(boolean extraCareAvailable) {
        this.extraCareAvailable = extraCareAvailable;
    }

    public boolean isManualCleanAvailable() {
        return manualCleanAvailable;
    }

    public void setManualCleanAvailable(boolean manualCleanAvailable) {
        this.manualCleanAvailable = manualCleanAvailable;
    }

    public void setFirstInit(boolean firstInit){
        this.firstInit = firstInit;
    }

    public boolean isFirstInit() {
        return firstInit;
    }

    public boolean isDeep() {
        return deep;
    }

    public void setDeep(boolean deep) {
        this.deep = deep;
    }

    public boolean isEcoAvailable() {
        return ecoAvailable;
    }

    public void setEcoAvailable(boolean ecoAvailable) {
        this.ecoAvailable = ecoAvailable;
    }

    public boolean isTurboAvailable() {
        return turboAvailable;
    }

    public void setTurboAvailable(boolean turboAvailable) {
        this.turboAvailable = turboAvailable;
    }

    public boolean isDeepAvailable() {
        return deepAvailable;
    }

    public void setDeepAvailable(boolean deepAvailable) {
        this.deepAvailable = deepAvailable;
    }

    public boolean isStandard() {
        return standard;
    }

    public void setStandard(boolean standard) {
        this.standard = standard;
    }

    public boolean isLarge() {
        return large;
    }

    public void setLarge(boolean large) {
        this.large = large;
    }

    public boolean isSpotSizeAvailable() {
        return spotSizeAvailable;
    }

    public void setSpotSizeAvailable(boolean spotSizeAvailable) {
        this.spotSizeAvailable = spotSizeAvailable;
    }

    public boolean isDoublePass() {
        return doublePass;
    }

    public void setDoublePass(boolean doublePass) {
        this.doublePass = doublePass;
    }

    public boolean isCleaningModifierAvailable() {
        return cleaningModifierAvailable;
    }

    public void setCleaningModifierAvailable(boolean cleaningModifierAvailable) {
        this.cleaningModifierAvailable = cleaningModifierAvailable;
    }
}
