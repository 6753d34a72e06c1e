/*
 * Robolectric tests of AdEntry waterfall ordering and BMAdError messages. A list sorted with
 * CompareFPDesc and then passed to processNewAdList is reordered in place and has each entry's
 * order renumbered by position; a list with a non-numeric price is left as it was.
 */
package com.prilatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdEntryTest {

    private static final String PREMIUM = "e2678be7-2fbf-11ec-8e02-021baddf8c08";

    private static AdEntry entry(String zone, String price, int order, String adtype) {
        AdEntry e = new AdEntry(zone);
        e.setPrice(price);
        e.setOrder(order);
        e.setAdtype(adtype);
        return e;
    }

    private static List<String> zones(List<AdEntry> list) {
        List<String> zones = new ArrayList<>();
        // Each entry as zone:order, showing both position and the renumbered order.
        for (AdEntry e : list) zones.add(e.getZoneid() + ":" + e.getOrder());
        return zones;
    }

    @Test
    public void waterfallIsOrderedByPriceThenPremiumThenOrder() {
        List<AdEntry> list = new ArrayList<>(Arrays.asList(
                entry("a", "1.5", 2, "ce56da00-1a18-11e9-9ed2-02c31b446301"),
                entry("b", "3", 5, "1e1947d2-eff2-11e9-9e1d-02c31b446301"),
                entry("c", "3.0", 1, "640ab9f2-d8b8-11eb-8e02-021baddf8c08"),
                entry("p", "3", 9, PREMIUM),
                entry("q", "3", 4, PREMIUM),
                entry("d", "0.5", 1, "c7923801-a94e-11ea-8e02-021baddf8c08"),
                entry("e", "1.5", 1, "6c470ac8-6069-11eb-8e02-021baddf8c08")));

        Collections.sort(list, new AdEntry.CompareFPDesc());
        List<AdEntry> sorted = AdEntry.processNewAdList(list);

        assertSame(list, sorted);
        // Prices 3 and 3.0 share a tier, so they compare as numbers. There the two PREMIUM entries
        // lead, p before q although p's order 9 exceeds q's 4, then c and b by orders 1 and 5; e
        // and a follow by order, then d at 0.5.
        assertEquals(Arrays.asList("p:1", "q:2", "c:3", "b:4", "e:5", "a:6", "d:7"), zones(sorted));
    }

    @Test
    public void listWithAPriceThatIsNoNumberStaysAsItWas() {
        List<AdEntry> list = new ArrayList<>(Arrays.asList(entry("a", "2", 3, ""), entry("b", "free", 1, "")));
        // free is not a number, so neither the entries' places nor their order fields change.
        assertEquals(Arrays.asList("a:3", "b:1"), zones(AdEntry.processNewAdList(list)));
    }

    @Test
    public void errorMessagesNameTheNetwork() {
        assertEquals("Pangle Load Error: no fill",
                new BMAdError(301).printMsg("640ab9f2-d8b8-11eb-8e02-021baddf8c08", "no fill").getMsg());
        assertEquals("Ad request failed. Reason: AdPie SDK is not attached",
                new BMAdError(112).printMsg("c7923801-a94e-11ea-8e02-021baddf8c08", null).getMsg());
        assertEquals("Unknown initialization failure: timeout", new BMAdError(300).printMsg("", "timeout").getMsg());
        assertEquals("Ad request failed. Reason: No ads", new BMAdError(111).printMsg().getMsg());
    }
}
