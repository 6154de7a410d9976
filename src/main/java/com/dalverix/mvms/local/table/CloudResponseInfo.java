/*
 * Holds the result of one cloud interface call: status code ret and its message, plus lists of
 * devices, shares and groups, and account strings such as username, token and region. Only ret and
 * lastMessage have setters. The list fields start as null and the strings as "", so callers must
 * check lists for null before use.
 */
package com.dalverix.mvms.local.table;

import java.util.ArrayList;

/**
 * 主要用于处理接口返回的结果;
 */

public class CloudResponseInfo {
   // 状态码
  private int ret=0;
  // 状态码对应的提示信息;
  private String lastMessage ="";
   /**
    * null, not an empty list, until filled; the same holds for the other lists below.
    */
   private ArrayList<String> lastDataArr=null;// 数据
   private ArrayList<Device> devicesArr=null;// 设备列表
   private ArrayList<ShareDeviceInfo> sharebymeArr=null;
   private ArrayList<ShareDeviceInfo> sharetomeArr=null;
    private ArrayList<ShareDeviceInfo> shareDeleteArr=null;
   private ArrayList<GroupInfo> groupsArr=null;
   // 用户名
   private String username="";
   /**
    * Account strings default to "" rather than null.
    */
   private String nickname ="";
   private String email ="";
   private String password ="";
   private String token ="";
   private String refreshToken ="";
   private String region="";
   private String url="";
   // 群组Id
   private String groupId="";

   public ArrayList<Device> getDevicesArr() {
      return devicesArr;
   }

   public String getEmail() {
      return email;
   }

   public String getGroupId() {
      return groupId;
   }

   public ArrayList<GroupInfo> getGroupsArr() {
      return groupsArr;
   }

   public ArrayList<String> getLastDataArr() {
      return lastDataArr;
   }

   public String getLastMessage() {
      return lastMessage;
   }

   public String getNickname() {
      return nickname;
   }

   public String getPassword() {
      return password;
   }

   public String getRefreshToken() {
      return refreshToken;
   }

   public String getRegion() {
      return region;
   }

   public int getRet() {
      return ret;
   }

   public ArrayList<ShareDeviceInfo> getShareDeleteArr() {
      return shareDeleteArr;
   }

   public ArrayList<ShareDeviceInfo> getSharebymeArr() {
      return sharebymeArr;
   }

   public ArrayList<ShareDeviceInfo> getSharetomeArr() {
      return sharetomeArr;
   }

   public String getToken() {
      return token;
   }

   public String getUrl() {
      return url;
   }

   public String getUsername() {
      return username;
   }

   /**
    * Together with setRet, the only way shown to change this object after construction.
    */
   public void setLastMessage(String lastMessage) {
      this.lastMessage = lastMessage;
   }

   /**
    * Starts at 0 before it is set.
    */
   public void setRet(int ret) {
      this.ret = ret;
   }
}
