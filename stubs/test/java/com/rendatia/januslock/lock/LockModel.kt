package com.rendatia.januslock.lock

/**
 * Stand-in (test scope) for the lock hardware models the app tells apart: the two-byte model code
 * the lock advertises (MainActivity.filterDevice), the first two bytes of its handshake answer
 * (MainActivity.HEADER "handshake…"), the advertised name, and a full-battery voltage for
 * Utils.getBatteryLevel's table of that model.
 */
enum class LockModel(
    val advertisedCode: String,
    val handshakeHeader: String,
    val advertisedName: String,
    val fullBatteryVoltage: Int
) {
    H02("aabb", "aabb", "Smart Handle", 853),
    // The scan filter knows H03 as "aa33" while HEADER["handshakeH03"] is "aa03"; each side is
    // answered as the app reads it.
    H03("aa33", "aa03", "Smart Handle", 750),
    L100("aa1a", "aa1a", "SmartLock", 750),
    L200("aa1b", "aa1b", "SmartLock", 750),
    L300("aa1c", "aa1c", "SmartLock", 750),
    // The scan code and handshake header MainActivity gives the L700; its battery table tops at 809.
    L700("aa1d", "aa1d", "SmartLock", 809);

    /** True for the handle models, which MainActivity's pair2 branch gives normal lock off. */
    val isHandle: Boolean get() = this == H02 || this == H03
}
