/*
 * Holds one snapshot of a player's friend list, keyed by string, with a timestamp, the player's
 * own id and a progress map, and derives two lists from it. getListOfIds wraps each friend in an
 * AWS.FriendData that carries a prefixed id and the two request counters.
 * getFriendsSortedByContactFrequency ranks friends by the total requests they have exchanged. Both
 * read Friends at call time and return null, not an empty list, when it has not been set, so
 * callers must check for null.
 */
package com.velmetor.donutparty.core;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FacebookFriendList
{
    private long UtcTimestamp;
    private String MeId;
    private ObjectMap<String,FacebookFriend> Friends;
    private AWS.FriendProgressMap FriendProgressData;

    public long getUtcTimestamp() {return UtcTimestamp;}
    public void setUtcTimestamp(long utcTimestamp) {UtcTimestamp = utcTimestamp;}

    public String getMeId() {return MeId;}
    public void setMeId(String meId) {MeId = meId;}

    public ObjectMap<String,FacebookFriend> getFriends() {return Friends;}
    public void setFriends(ObjectMap<String,FacebookFriend> friends) {Friends = friends;}

    public AWS.FriendProgressMap getFriendProgressData() {return FriendProgressData;}
    public void setFriendProgressData(AWS.FriendProgressMap friendProgressData) {FriendProgressData = friendProgressData;}

    /**
     * Builds one FriendData per entry, in the map's iteration order, which ObjectMap does not keep
     * sorted. The id gets an "fb_" prefix, so a friend with id 42 becomes "fb_42", and both
     * request counts are copied across.
     */
    public ArrayList<AWS.FriendData> getListOfIds()
    {
        ArrayList<AWS.FriendData> idList = null;
        if (Friends != null)
        {
            idList = new ArrayList<AWS.FriendData>(Friends.size);
            for (ObjectMap.Entry<String,FacebookFriend> entry : Friends.entries())
            {
                AWS.FriendData data = new AWS.FriendData("fb_" + entry.value.getId(), 0, 0);
                data.setRequestsReceivedFrom(entry.value.getRequestsReceivedFrom());
                data.setRequestsSentTo(entry.value.getRequestsSentTo());
                idList.add(data);
            }
        }

        return idList;
    }

    /**
     * Sorts a fresh list and leaves the map untouched. Rank is requests received plus sent,
     * highest first, and equal ranks fall back to ascending name order. Example: Ann with 2+1=3
     * and Bob with 0+5=5 gives Bob, then Ann. Two friends at 3 each are ordered by
     * String.compareTo, so uppercase names come before lowercase.
     */
    public ArrayList<FacebookFriend> getFriendsSortedByContactFrequency()
    {
        ArrayList<FacebookFriend> friendsSortedByContactFrequency = null;
        if (Friends != null)
        {
            friendsSortedByContactFrequency = new ArrayList<FacebookFriend>(Friends.size);
            for(ObjectMap.Entry<String,FacebookFriend> f : Friends.entries())
            {
                friendsSortedByContactFrequency.add(f.value);
            }

            Collections.sort(friendsSortedByContactFrequency, new Comparator<FacebookFriend>()
            {
                @Override
                public int compare(FacebookFriend f1, FacebookFriend f2)
                {
                    Integer f1Rank = f1.getRequestsReceivedFrom() + f1.getRequestsSentTo();
                    Integer f2Rank = f2.getRequestsReceivedFrom() + f2.getRequestsSentTo();
                    return f1Rank.equals(f2Rank) ?
                            f1.getName().compareTo(f2.getName()) :
                            f2Rank.compareTo(f1Rank);
                }
            });
        }

        return friendsSortedByContactFrequency;
    }

}
