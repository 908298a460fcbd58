package androidx.navigation.common;

public final class R {

    public static final class attr {
        public static int action = 2130903042;
        public static int argType = 2130903091;
        public static int destination = 2130903211;
        public static int enterAnim = 2130903242;
        public static int exitAnim = 2130903243;
        public static int launchSingleTop = 2130903306;
        public static int mimeType = 2130903417;
        public static int nullable = 2130903450;
        public static int popEnterAnim = 2130903478;
        public static int popExitAnim = 2130903479;
        public static int popUpTo = 2130903480;
        public static int popUpToInclusive = 2130903481;
        public static int popUpToSaveState = 2130903482;
        public static int restoreState = 2130903507;
        public static int route = 2130903511;
        public static int startDestination = 2130903545;
        public static int uri = 2130903630;

        private attr() {
        }
    }

    public static final class styleable {
        public static int NavAction_android_id = 0;
        public static int NavAction_destination = 1;
        public static int NavAction_enterAnim = 2;
        public static int NavAction_exitAnim = 3;
        public static int NavAction_launchSingleTop = 4;
        public static int NavAction_popEnterAnim = 5;
        public static int NavAction_popExitAnim = 6;
        public static int NavAction_popUpTo = 7;
        public static int NavAction_popUpToInclusive = 8;
        public static int NavAction_popUpToSaveState = 9;
        public static int NavAction_restoreState = 10;
        public static int NavArgument_android_defaultValue = 1;
        public static int NavArgument_android_name = 0;
        public static int NavArgument_argType = 2;
        public static int NavArgument_nullable = 3;
        public static int NavDeepLink_action = 1;
        public static int NavDeepLink_android_autoVerify = 0;
        public static int NavDeepLink_mimeType = 2;
        public static int NavDeepLink_uri = 3;
        public static int NavGraphNavigator_startDestination = 0;
        public static int Navigator_android_id = 1;
        public static int Navigator_android_label = 0;
        public static int Navigator_route = 2;
        public static int[] NavAction = {16842960, 2130903211, 2130903242, 2130903243, 2130903306, 2130903478, 2130903479, 2130903480, 2130903481, 2130903482, 2130903507};
        public static int[] NavArgument = {16842755, 16843245, 2130903091, 2130903450};
        public static int[] NavDeepLink = {16844014, 2130903042, 2130903417, 2130903630};
        public static int[] NavGraphNavigator = {2130903545};
        public static int[] Navigator = {16842753, 16842960, 2130903511};

        private styleable() {
        }
    }

    private R() {
    }
}
