/*
 * Checks that a LastPlayInfo in view mode 4, holding one channel and one empty slot, survives a
 * round trip through fastjson. The channel keeps its device, channel, name, index, split flag and
 * split id. The slot built from a device id alone is still not valid after parsing.
 */
package com.dalverix.mvms.local.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import java.util.Arrays;

/**
 * The last live view is kept as JSON and played again from it on the next start.
 */
public class LastPlayInfoTest {

    @Test
    public void lastPlayComesBackFromItsJson() {
        LiveViewInfo split = new LiveViewInfo(3, 1, "Lobby-Hall", 2, 1, 1, 4);
        // Built from a device id alone, this entry is a slot with no channel, and so not valid.
        LiveViewInfo empty = new LiveViewInfo(3);
        String json = JSON.toJSONString(new LastPlayInfo(4, Arrays.asList(split, empty)));

        LastPlayInfo read = JSON.parseObject(json, LastPlayInfo.class);

        assertEquals(4, read.viewMode);
        assertEquals(2, read.dataList.size());
        LiveViewInfo channel = read.dataList.get(0);
        assertEquals(3, channel.getDevId());
        assertEquals(1, channel.getChanId());
        assertEquals("Lobby-Hall", channel.getName());
        assertEquals(2, channel.getIndex());
        assertEquals(1, channel.getIsSplit());
        assertEquals(4, channel.getSplitId());
        assertTrue(channel.isValid());
        assertFalse(read.dataList.get(1).isValid());
    }
}
