package com.jalnomex.android.network.http;

/**
 * The robot-control client the IEC test screen holds; it has no calls of its own, as the screen
 * sends its test through the robot's IecTestService.
 */
public class ApiClient {
}
