/*
 * Holds one ad candidate's settings as string and int fields, most of them read and written
 * through plain getters and setters, and provides the ordering used on lists of these entries.
 * processNewAdList groups only adjacent entries with equal price, so a list already sorted by
 * price (for example with CompareFPDesc) has each price in one run. Each run of two or more
 * entries goes to getPartialSort, which puts entries of one fixed adtype first and sorts the rest
 * by their current order. The method then renumbers order from 1 in the final sequence.
 */
package com.prilatec.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdEntry {
    /**
     * Banner size keys written as width x height.
     */
    public static final String BANNER_300x250 = "300x250";
    public static final String BANNER_320x50 = "320x50";
    public static final String BANNER_COLLAPSIBLE = "0x50";
    public static final String BANNER_ADAPTIVE = "0x0";
    public static final String BANNER_320x100 = "320x100";
    public static String FEMALE = "f";
    public static String MALE = "m";
    private String bannerid = "";
    private String campaignid = "";
    /**
     * The only field with no initializer; the constructor assigns it, while the other string
     * fields start empty rather than null.
     */
    private String zoneid;
    private String width = "";
    private String height = "";
    private String adcode = "";
    private String pubid = "";
    private String adtype = "";
    private String logurl = "";
    private String advidx = "";
    private String areaidx = "";
    /**
     * CompareOrderAsc sorts on this position key, and processNewAdList rewrites it to 1, 2, 3 and
     * so on.
     */
    private int order = 0;
    /**
     * The price is kept as text and parsed with Double.parseDouble wherever it is compared, so it
     * must hold a decimal number before any sorting or the parse throws NumberFormatException.
     */
    private String price = "";
    private String adid = "";
    private String uuid = "";
    private String ssid = "";
    private String region = "";
    private String realzoneid = "";
    private String passback = "";
    private int weight = 100;
    private int weightorder = 0;
    private String obhversion = "";
    private String country = "";
    private String publishercode = "";
    private String mediacode = "";
    private String sectioncode = "";
    private String gender = "";
    private int age = -1;
    private String keyword = "";
    private String directNo = "";
    private String bSize = "";

    /**
     * Only zoneid is taken here; every other field keeps its default until a setter runs.
     */
    public AdEntry(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getBannerid() {
        return bannerid;
    }

    public void setBannerid(String bannerid) {
        this.bannerid = bannerid;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public void setCampaignid(String campaignid) {
        this.campaignid = campaignid;
    }

    public String getZoneid() {
        return zoneid;
    }

    public void setZoneid(String zoneid) {
        this.zoneid = zoneid;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getPubid() {
        return pubid;
    }

    public void setPubid(String pubid) {
        this.pubid = pubid;
    }

    public String getAdtype() {
        return adtype;
    }

    public void setAdtype(String adtype) {
        this.adtype = adtype;
    }

    public String getLogurl() {
        return logurl;
    }

    public void setLogurl(String logurl) {
        this.logurl = logurl;
    }

    public String getAdvidx() {
        return advidx;
    }

    public void setAdvidx(String advidx) {
        this.advidx = advidx;
    }

    public String getAreaidx() {
        return areaidx;
    }

    public void setAreaidx(String areaidx) {
        this.areaidx = areaidx;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPublishercode() {
        return publishercode;
    }

    public void setPublishercode(String publishercode) {
        this.publishercode = publishercode;
    }

    public String getMediacode() {
        return mediacode;
    }

    public void setMediacode(String mediacode) {
        this.mediacode = mediacode;
    }

    public String getSectioncode() {
        return sectioncode;
    }

    public void setSectioncode(String sectioncode) {
        this.sectioncode = sectioncode;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getDirectNo() {
        return directNo;
    }

    public void setDirectNo(String directNo) {
        this.directNo = directNo;
    }

    public String getbSize() {
        return bSize;
    }

    public void setbSize(String bSize) {
        this.bSize = bSize;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRealzoneid() {
        return realzoneid;
    }

    public void setRealzoneid(String realzoneid) {
        this.realzoneid = realzoneid;
    }

    public String getPassback() {
        return passback;
    }

    public void setPassback(String passback) {
        this.passback = passback;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getWeightorder() {
        return weightorder;
    }

    public void setWeightorder(int weightorder) {
        this.weightorder = weightorder;
    }

    public String getObhversion() {
        return obhversion;
    }

    public void setObhversion(String obhversion) {
        this.obhversion = obhversion;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country){this.country = country;}

    //같은 가격이 이어지는 구간마다 부분 정렬한 뒤 order를 1부터 다시 매기는 메서드
    public static List<AdEntry> processNewAdList(List<AdEntry> adList){
        // The method works on a copy so that the for-each loop over adList never sees runs being
        // reordered, because removing and adding in the list it iterates would throw
        // ConcurrentModificationException. adList itself is only cleared and refilled after the
        // loop.
        List<AdEntry> listsortid = new ArrayList<>(adList);
        try {
            int listsize = adList.size();
            // The last index forces the open run to close, since no later price change would do
            // it. An empty list gives -1 here, leaves both loops idle and returns the same empty
            // list.
            int endrang = listsize - 1;
            // SORT_ID is the next order number and ASORT_ID is the index of the current entry.
            // asortstartidx..asortendidx are the inclusive bounds of the current equal-price run,
            // and both stay -1 until a run begins.
            int SORT_ID = 1;
            int ASORT_ID = 0;
            int asortstartidx = -1;
            int asortendidx = -1;
            // A value of -1 marks that no price has been read yet, and the first entry replaces
            // it.
            double price = -1;

            for (AdEntry adEntry : adList) {
                // An unparseable price throws here, before adList is touched, so the catch below
                // returns the list in its input order with its old order values.
                double b_price2 = Double.parseDouble(adEntry.getPrice());
                if (price == -1) {
                    price = b_price2;
                }

                // An entry whose price equals the run's price extends the run to this index.
                if (b_price2 == price) {
                    if (asortstartidx == -1) {
                        asortstartidx = ASORT_ID;
                    }
                    asortendidx = ASORT_ID;
                }

                // A run closes when the price changes or the last index is reached, and a run of
                // one entry (end equal to start) is left as it is. Trace for prices 5,5,3,3,3:
                // index 2 closes run 0..1, which is sorted, and opens a run at 2; index 4 is the
                // last, so run 2..4 is sorted.
                if (b_price2 != price || endrang == ASORT_ID) {
                    if ((asortendidx - asortstartidx) > 0) {
                        listsortid = getPartialSort(listsortid, asortstartidx, asortendidx);
                    }
                    // The entry that changed the price opens the next run at its own index.
                    asortstartidx = ASORT_ID;
                    asortendidx = asortstartidx;
                    price = b_price2;
                }
                ASORT_ID += 1;
            }

            // The caller's list object is emptied and refilled in place and also returned, so both
            // references see the new sequence and its renumbered order values.
            adList.clear();
            for (AdEntry adEntry : listsortid) {
                adEntry.setOrder(SORT_ID);
                adList.add(adEntry);
                SORT_ID += 1;
            }
        }catch (Exception e) {
            LogUtil.write_Log("","Bidmad Sort processNewAdList Exception");
            e.printStackTrace();
        }
        return adList;
    }

    /**
     * Reorders positions startidx..endidx (inclusive) of the given list in place and returns the
     * same list. Example: a run A(order 3), B(order 1, fixed adtype), C(order 2) becomes B, C, A.
     */
    private static List<AdEntry> getPartialSort(List<AdEntry> adList, int startidx, int endidx){
        try {
            List<AdEntry> tempList = new ArrayList<>();
            List<AdEntry> premiums = new ArrayList<>();

            for (int i = startidx; i <= endidx; i++) {
                AdEntry modalData = adList.get(i);
                // Entries whose adtype matches this fixed value bypass the sort and keep their
                // relative input order.
                if (modalData.getAdtype().equals("e2678be7-2fbf-11ec-8e02-021baddf8c08")) {
                    premiums.add(modalData);
                    continue;
                }
                tempList.add(modalData);
            }
            // Collections.sort is stable, so entries with equal order keep the sequence they had
            // in the run.
            Collections.sort(tempList, new CompareOrderAsc());

            // The fixed-adtype entries are inserted at index 0, ahead of every sorted entry.
            tempList.addAll(0, premiums);

            // Each position is replaced by a remove followed by an add at the same index, so the
            // list size and every entry outside the run stay unchanged. tempList holds exactly
            // endidx - startidx + 1 entries.
            for (int i = 0; i < tempList.size(); i++) {
                AdEntry modalData = tempList.get(i);
                adList.remove(startidx);
                adList.add(startidx, modalData);
                startidx += 1;
            }
        }catch (Exception e) {
            LogUtil.write_Log("","Bidmad Sort Exception");
            e.printStackTrace();
        }
        return adList;
    }

    /**
     * 가격 내림차순 정렬
     */
    public static class CompareFPDesc implements Comparator<AdEntry>{
        @Override
        public int compare(AdEntry adEntry1, AdEntry adEntry2) {
            Double price1 = Double.parseDouble(adEntry1.getPrice());
            Double price2 = Double.parseDouble(adEntry2.getPrice());

            // Comparing price2 with price1 reverses the natural order, so "2.5" sorts before
            // "1.0". A price that does not parse throws out of the sort call.
            return price2.compareTo(price1);
        }
    }

    /**
     * Order 오름차순 정렬
     */
    public static class CompareOrderAsc implements Comparator<AdEntry>{
        @Override
        public int compare(AdEntry adEntry1, AdEntry adEntry2) {
            Integer order1 = adEntry1.getOrder();
            Integer order2 = adEntry2.getOrder();

            // Integer.compareTo gives the sign without subtracting, so extreme order values cannot
            // overflow the result.
            return order1.compareTo(order2);
        }
    }
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and int fields are printed bare.
        return "AdEntry{" +
                "bannerid='" + bannerid + '\'' +
                ", campaignid='" + campaignid + '\'' +
                ", zoneid='" + zoneid + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", adcode='" + adcode + '\'' +
                ", pubid='" + pubid + '\'' +
                ", adtype='" + adtype + '\'' +
                ", logurl='" + logurl + '\'' +
                ", advidx='" + advidx + '\'' +
                ", areaidx='" + areaidx + '\'' +
                ", order=" + order +
                ", price='" + price + '\'' +
                ", adid='" + adid + '\'' +
                ", uuid='" + uuid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", region='" + region + '\'' +
                ", realzoneid='" + realzoneid + '\'' +
                ", passback='" + passback + '\'' +
                ", weight=" + weight +
                ", weightorder=" + weightorder +
                ", obhversion='" + obhversion + '\'' +
                ", publishercode='" + publishercode + '\'' +
                ", mediacode='" + mediacode + '\'' +
                ", sectioncode='" + sectioncode + '\'' +
                ", gender='" + gender + '\'' +
                ", age=" + age +
                ", keyword='" + keyword + '\'' +
                ", directNo='" + directNo + '\'' +
                ", bSize='" + bSize + '\'' +
                '}';
    }
}
