// Stand-in for the robot commands that answer a floor plan failure (explore again, clean with or without the floor plan), used by the start and the tests.
package standin;

/**
 * Robot commands of the floor plan failure answers: "startExploration" (the robot explores the
 * home to set up a floor plan), "startMapCleaning" (cleans with its floor plan) and
 * "cleanWithoutFloorPlan" (cleans without it). Each one needs an idle robot without an error.
 */
public final class FloorPlanCommands {
    /** The robot's action while it explores. */
    public static final int EXPLORING = 3;

    private FloorPlanCommands() {}

    static void register(StandInServer server) {
        server.robots.command("startExploration", (robot, params) -> start(robot, EXPLORING));
        server.robots.command("startMapCleaning", (robot, params) -> start(robot, Robots.CLEANING));
        server.robots.command("cleanWithoutFloorPlan", (robot, params) -> start(robot, Robots.CLEANING));
    }

    private static String start(Robots.Robot robot, int action) {
        if (robot.state == Robots.ERROR) return "robot_in_error";
        if (robot.state != Robots.IDLE) return "not_allowed";
        robot.state = Robots.BUSY;
        robot.action = action;
        robot.docked = false;
        robot.charging = false;
        return "ok";
    }
}
