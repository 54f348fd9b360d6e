package com.talrolia.appguard.mobile.updater;

/**
 * State for the host {@link UpdateFragment}.
 *
 */
enum UpdateState {

    /** Update is being checked. */
    CHECKING,

    /** Current version of AppGuard is up-to-date. */
    UP_TO_DATE,

    /** Update is available on the server. */
    UPDATE_AVAILABLE,

    /** Error occurred while checking for update. */
    UPDATE_ERROR,

    /** Update is in progress. */
    UPDATING

}
