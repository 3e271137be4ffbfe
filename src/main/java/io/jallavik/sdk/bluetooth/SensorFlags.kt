/*
 * Turns single status bytes read from a sensor into lists of named flag constants. Each companion
 * decoder widens the byte to Int, tests fixed bits (or, for self-test, the whole value) and
 * appends the matching constant in a set order. The raw number a constant carries is not the bit
 * tested, so bit 1 of an action byte yields actionThrow, whose raw is 2. Decoders share no state,
 * return a new list on each call, and return an empty list when nothing matches. The class has no
 * equals override, so flags compare by reference to these companion instances.
 */
package io.jallavik.sdk.bluetooth

/**
 * The constructor is private, so the only instances are the companion values below; toString
 * prints the name, for example SensorFlags.actionKick.
 */
class SensorFlags private constructor(val raw: Int, val name: String) {
    override fun toString(): String = "SensorFlags.$name"

    companion object {
        // Actions
        val actionThrow = SensorFlags(2, "actionThrow")
        val actionCatch = SensorFlags(4, "actionCatch")
        val actionBounce = SensorFlags(8, "actionBounce")
        val actionInAir = SensorFlags(16, "actionInAir")
        val actionRot = SensorFlags(32, "actionRot")
        val actionMiss = SensorFlags(64, "actionMiss")
        // Football
        val actionKick = SensorFlags(128, "actionKick")
        val actionTouch = SensorFlags(256, "actionTouch")
        // Trampoline
        val actionJump = SensorFlags(4096, "actionJump")
        val actionFlip = SensorFlags(1024, "actionFlip")
        val actionLandFeet = SensorFlags(2048, "actionLandFeet")
        // Magnet and button state
        val magnetRightLow = SensorFlags(1024, "magnetRightLow")
        val magnetRightHigh = SensorFlags(2048, "magnetRightHigh")
        val magnetLeftLow = SensorFlags(4096, "magnetLeftLow")
        val magnetLeftHigh = SensorFlags(8192, "magnetLeftHigh")
        val buttonPressedTop = SensorFlags(16384, "buttonPressedTop")
        val buttonPressedSide = SensorFlags(32768, "buttonPressedSide")
        val magnetRightLowReleased =
            SensorFlags(524288, "magnetRightLowReleased")
        val magnetRightHighReleased =
            SensorFlags(1048576, "magnetRightHighReleased")
        val magnetLeftLowReleased = SensorFlags(2097152, "magnetLeftLowReleased")
        val magnetLeftHighReleased = SensorFlags(4194304, "magnetLeftHighReleased")
        val buttonPressedTopReleased =
            SensorFlags(8388608, "buttonPressedTopReleased")
        val buttonPressedSideReleased =
            SensorFlags(16777216, "buttonPressedSideReleased")
        val buttonPressedTop5Secs =
            SensorFlags(16777216, "buttonPressedTop5Secs")
        // Motion state
        val stateMotionNone = SensorFlags(65536, "stateMotionNone")
        val stateMotionNoneFlat = SensorFlags(131072, "stateMotionNoneFlat")
        val stateMotionAny = SensorFlags(262144, "stateMotionAny")
        // Admin self test
        val adminSelfTestSensorbusCommProblem =
            SensorFlags(1, "adminSelfTestSensorbusCommProblem")
        val adminSelfTestGyroTestPassed =
            SensorFlags(2, "adminSelfTestGyroTestPassed")
        val adminSelfTestAccTestPassed =
            SensorFlags(4, "adminSelfTestAccTestPassed")
        val adminSelfTestMagnSensorProblem =
            SensorFlags(8, "adminSelfTestMagnSensorProblem")
        val adminSelfTestBaroTestPassed =
            SensorFlags(16, "adminSelfTestBaroTestPassed")
        val adminSelfTestHallEffect1NotResponding =
            SensorFlags(32, "adminSelfTestHallEffect1NotResponding")
        val adminSelfTestHallEffect2NotResponding =
            SensorFlags(64, "adminSelfTestHallEffect2NotResponding")
        val adminSelfTestResetstatePleaseConnectAndUpdate =
            SensorFlags(128, "adminSelfTestResetstatePleaseConnectAndUpdate")

        /**
         * Reads a motion and button state byte: bits 1, 2 and 4 give the motion states, and bits
         * 64 and 128 give the side and top buttons. Several can be set at once, so 0x41 gives
         * [stateMotionNone, buttonPressedSide].
         */
        fun getStateDetect(from: Byte): List<SensorFlags> {
            val flags = mutableListOf<SensorFlags>()
            if ((from.toInt() and 1) == 1) flags.add(stateMotionNone)
            if ((from.toInt() and 2) == 2) flags.add(stateMotionNoneFlat)
            if ((from.toInt() and 4) == 4) flags.add(stateMotionAny)
            if ((from.toInt() and 64) == 64) flags.add(buttonPressedSide)
            // The byte is signed, so 0x81 widens to -127, but its low eight bits survive the
            // widening and the mask 128 still matches, adding buttonPressedTop.
            if ((from.toInt() and 128) == 128) flags.add(buttonPressedTop)
            return flags
        }

        /**
         * Bits are tested from low to high, so the list order follows bit order: 0x03 gives
         * [actionThrow, actionCatch].
         */
        fun getActionFlag(from: Byte): List<SensorFlags> {
            val flags = mutableListOf<SensorFlags>()
            if ((from.toInt() and 1) == 1) flags.add(actionThrow)
            if ((from.toInt() and 2) == 2) flags.add(actionCatch)
            if ((from.toInt() and 4) == 4) flags.add(actionBounce)
            if ((from.toInt() and 8) == 8) flags.add(actionInAir)
            if ((from.toInt() and 16) == 16) flags.add(actionRot)
            if ((from.toInt() and 32) == 32) flags.add(actionMiss)
            if ((from.toInt() and 128) == 128) flags.add(actionInAir)
            return flags
        }

        /**
         * In the football byte, bits 1 to 16 map to kick, in air, bounce, miss and touch, reusing
         * the shared action constants; 0x11 gives [actionKick, actionTouch].
         */
        fun getFootBallActionFlag(from: Byte): List<SensorFlags> {
            val flags = mutableListOf<SensorFlags>()
            if ((from.toInt() and 1) == 1) flags.add(actionKick)
            if ((from.toInt() and 2) == 2) flags.add(actionInAir)
            if ((from.toInt() and 4) == 4) flags.add(actionBounce)
            if ((from.toInt() and 8) == 8) flags.add(actionMiss)
            if ((from.toInt() and 16) == 16) flags.add(actionTouch)
            return flags
        }

        /**
         * The list follows bit order rather than raw order, so 0x09 gives [actionJump, actionFlip]
         * even though actionJump's raw 4096 exceeds actionFlip's 1024.
         */
        fun getTrampolineActionFlag(from: Byte): List<SensorFlags> {
            val flags = mutableListOf<SensorFlags>()
            if ((from.toInt() and 1) == 1) flags.add(actionJump)
            if ((from.toInt() and 2) == 2) flags.add(actionInAir)
            if ((from.toInt() and 4) == 4) flags.add(actionRot)
            if ((from.toInt() and 8) == 8) flags.add(actionFlip)
            if ((from.toInt() and 16) == 16) flags.add(actionLandFeet)
            return flags
        }

        /**
         * Bits 4 and 8 are the side and top buttons, and bits 16 to 128 are the four magnets. Bits
         * 1 and 2 are single release indicators, one shared by all magnets and one by both
         * buttons. Output lists the buttons first, then the magnets in the order left low, left
         * high, right low, right high. For example, 0x16 has the side button on, the button
         * release bit set and the left low magnet on, giving [buttonPressedSide,
         * buttonPressedSideReleased, magnetLeftLow].
         */
        fun getStatusReg(from: Byte): List<SensorFlags> {
            val flags = mutableListOf<SensorFlags>()
            val magnetReleased = (from.toInt() and 1) == 1
            val buttonReleased = (from.toInt() and 2) == 2

            val magnet_left_low_on = (from.toInt() and 16) == 16
            val magnet_left_high_on = (from.toInt() and 32) == 32
            val magnet_right_low_on = (from.toInt() and 64) == 64
            val magnet_right_high_on = (from.toInt() and 128) == 128

            val button_side_on = (from.toInt() and 4) == 4
            val button_top_on = (from.toInt() and 8) == 8

            // A pressed flag is added in both branches, and its released partner only alongside
            // it, so a release bit with no button bit adds nothing.
            if (button_side_on) {
                if (buttonReleased) {
                    flags.add(buttonPressedSide)
                    flags.add(buttonPressedSideReleased)
                } else {
                    flags.add(buttonPressedSide)
                }
            }
            if (button_top_on) {
                if (buttonReleased) {
                    flags.add(buttonPressedTop)
                    flags.add(buttonPressedTopReleased)
                } else {
                    flags.add(buttonPressedTop)
                }
            }

            // magnetReleased is one bit for all magnets, so with 0x31 both left magnets get a
            // released flag.
            if (magnet_left_low_on) {
                if (magnetReleased) {
                    flags.add(magnetLeftLow)
                    flags.add(magnetLeftLowReleased)
                } else {
                    flags.add(magnetLeftLow)
                }
            }
            if (magnet_left_high_on) {
                if (magnetReleased) {
                    flags.add(magnetLeftHigh)
                    flags.add(magnetLeftHighReleased)
                } else {
                    flags.add(magnetLeftHigh)
                }
            }
            if (magnet_right_low_on) {
                if (magnetReleased) {
                    flags.add(magnetRightLow)
                    flags.add(magnetRightLowReleased)
                } else {
                    flags.add(magnetRightLow)
                }
            }
            if (magnet_right_high_on) {
                if (magnetReleased) {
                    flags.add(magnetRightHigh)
                    flags.add(magnetRightHighReleased)
                } else {
                    flags.add(magnetRightHigh)
                }
            }

            return flags
        }

        /**
         * Matches the whole byte against single values instead of testing bits, so at most one
         * flag is returned; zero, or a byte with two bits set such as 0x06, yields an empty list.
         */
        fun getAdminSelfTestStatus(from: Byte): List<SensorFlags> {
            val flags = mutableListOf<SensorFlags>()
            // Read the byte unsigned so that 0xFF matches 255
            when (from.toInt() and 0xFF) {
                1 -> flags.add(adminSelfTestSensorbusCommProblem)
                2 -> flags.add(adminSelfTestGyroTestPassed)
                4 -> flags.add(adminSelfTestAccTestPassed)
                8 -> flags.add(adminSelfTestMagnSensorProblem)
                16 -> flags.add(adminSelfTestBaroTestPassed)
                32 -> flags.add(adminSelfTestHallEffect1NotResponding)
                64 -> flags.add(adminSelfTestHallEffect2NotResponding)
                255 -> flags.add(adminSelfTestResetstatePleaseConnectAndUpdate)
            }
            return flags
        }
    }
}
