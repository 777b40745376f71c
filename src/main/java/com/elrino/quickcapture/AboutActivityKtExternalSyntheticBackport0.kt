/*
 * Declares an empty class that has no members and no behavior.
 */
package com.elrino.quickcapture

class `AboutActivityKt$$ExternalSyntheticBackport0` {
}
