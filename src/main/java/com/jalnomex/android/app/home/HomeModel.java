package com.jalnomex.android.app.home;

import com.jalnomex.android.app.robot.model.Robot;

import java.util.ArrayList;
import java.util.List;

/** The account's robots and the one chosen on the home screen (null until one is). */
public final class HomeModel {
    /**
     * Empty, not null, before the first successful load.
     */
    public List<Robot> robots = new ArrayList<>();
    public Robot robot;
}
