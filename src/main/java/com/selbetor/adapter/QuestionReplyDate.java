/*
 * Holds one reply as four strings: its content, its time, an owner id and an isDr value, each set
 * and read through a plain setter and getter.
 */
package com.selbetor.adapter;

public class QuestionReplyDate {
		private String reply;	//回复内容
		private String time;	//回复时间
		private String ownerID;
		private String isDr;
		//getter and setter
		public void setReply(String reply){
			this.reply = reply;
		}
		public String getReply(){
			return reply;
		}
		public void setTime(String time){
			this.time = time;
		}
		public String getTime(){
			return time;
		}
		public void setOwnerID(String ownerID){
			this.ownerID = ownerID;
		}
		public String getownerID(){
			return ownerID;
		}
		public void setisDr(String isDr){
			this.isDr = isDr;
		}
		public String getisDr(){
			return isDr;
		}
}
