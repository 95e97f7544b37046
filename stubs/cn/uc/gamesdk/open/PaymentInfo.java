/*
 * Stand-in for UC's game SDK, which this build can't have: what the game asks to be paid.
 */
package cn.uc.gamesdk.open;

public class PaymentInfo {
	private String mCustomInfo;
	private String mRoleId;
	private String mRoleName;
	private String mGrade;
	private float mAmount;
	private String mNotifyUrl;
	private String mTransactionNumCP;

	public void setCustomInfo(String strInfo) { mCustomInfo = strInfo; }
	public String getCustomInfo() { return mCustomInfo; }
	public void setRoleId(String strId) { mRoleId = strId; }
	public String getRoleId() { return mRoleId; }
	public void setRoleName(String strName) { mRoleName = strName; }
	public String getRoleName() { return mRoleName; }
	public void setGrade(String strGrade) { mGrade = strGrade; }
	public String getGrade() { return mGrade; }
	public void setAmount(float fAmount) { mAmount = fAmount; }
	public float getAmount() { return mAmount; }
	public void setNotifyUrl(String strUrl) { mNotifyUrl = strUrl; }
	public String getNotifyUrl() { return mNotifyUrl; }
	public void setTransactionNumCP(String strNum) { mTransactionNumCP = strNum; }
	public String getTransactionNumCP() { return mTransactionNumCP; }
}
