package com.elreria.lili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.voice.LocaleSelector;
import app.voice.stubs.PhoneHost;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    @Test
    public void startSaysReadyAndOpensTheGuideOnce() {
        PhoneHost phone = new PhoneHost().start();
        System.out.println(phone.said + "\n" + phone.events);
        assertEquals(LocaleSelector.activeProfile.readyMessage, phone.said.get(0));
        assertTrue(phone.events.contains("screen UserGuideActivity"));
    }
}
