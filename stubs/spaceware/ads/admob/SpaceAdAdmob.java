package spaceware.ads.admob;

/**
 * Stand-in for the AdMob ad settings (not in this repository).
 */
public class SpaceAdAdmob {
    public static boolean useSmartBanner;
}
