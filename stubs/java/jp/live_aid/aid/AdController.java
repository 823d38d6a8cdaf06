package jp.live_aid.aid;

/** Stand-in for the Aid ad SDK's controller, which the app declares and never builds. */
public class AdController {
}
