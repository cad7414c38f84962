package com.calsaza.sdk.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilTest {
    @Test
    public void requestSignatureIsLowercaseMd5HexOfTheSignedText() throws Exception {
        // ApiClient signs clientId + time + GAME_KEY + client_key this way.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SDKUtil.MD5("abc"));
        // Digest bytes below 0x10 keep their leading zero digit.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", SDKUtil.MD5("a"));
        // An emoji is two chars but one unmappable character, hashed as a single '?'.
        assertEquals("771d1f0f5e79495265522d3392ffbadb", SDKUtil.MD5("a\uD83D\uDE00"));
    }
}
