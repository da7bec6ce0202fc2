/*
 * Mutable record for one friend, holding an id, a display name, a picture URL, counts of requests
 * sent to and received from them, and the time of the last send. The full constructor sets
 * everything except the last-sent time, which starts at 0 and changes only through its setter. A
 * static helper pulls a first name out of a full name.
 */
package com.velmetor.donutparty.core;

public class FacebookFriend {
    private String Id;
    private String Name;
    private String SquarePicUrl;
    private int RequestsSentTo;
    private int RequestsReceivedFrom;
    private long LastSentTime;

    /**
     * Leaves the strings null and the numbers zero.
     */
    public FacebookFriend() {
        ;
    }

    public FacebookFriend(String id, String name, String squarePicUrl, int requestsSentTo, int requestsReceivedFrom) {
        Id = id;
        Name = name;
        SquarePicUrl = squarePicUrl;
        RequestsSentTo = requestsSentTo;
        RequestsReceivedFrom = requestsReceivedFrom;
        LastSentTime = 0;
    }

    /**
     * Splits on single spaces and returns the first trimmed token that passes
     * Utilities.isNullOrEmpty. For example, "Ann  Lee" splits into "Ann", "" and "Lee", and the
     * method returns "Ann". It returns null when the input fails the check or no token passes it.
     */
    public static String getFirstName(String name) {
        String firstName = null;
        if(!Utilities.isNullOrEmpty(name)) {
            String[] names = name.split(" ");
            for(int i = 0; i < names.length; i++) {
                String potentialNameValue = names[i].trim();
                if(!Utilities.isNullOrEmpty(potentialNameValue)) {
                    firstName = potentialNameValue;
                    break;
                }
            }
        }

        return firstName;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getSquarePicUrl() {
        return SquarePicUrl;
    }

    public void setSquarePicUrl(String squarePicUrl) {
        SquarePicUrl = squarePicUrl;
    }

    public int getRequestsSentTo() {
        return RequestsSentTo;
    }

    public void setRequestsSentTo(int requestsSentTo) {
        RequestsSentTo = requestsSentTo;
    }

    public int getRequestsReceivedFrom() {
        return RequestsReceivedFrom;
    }

    public long getLastSentTime() {
        return LastSentTime;
    }

    public void setLastSentTime(long lastSentTime) {
        LastSentTime = lastSentTime;
    }

    public void setRequestsReceivedFrom(int requestsReceivedFrom) {
        RequestsReceivedFrom = requestsReceivedFrom;
    }
}
