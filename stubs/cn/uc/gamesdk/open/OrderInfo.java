/*
 * Stand-in for UC's game SDK, which this build can't have: the order a payment made.
 */
package cn.uc.gamesdk.open;

public class OrderInfo {
	private final String mOrderId;
	private final float mOrderAmount;
	private final int mPayWay;
	private final String mPayWayName;

	public OrderInfo(String strOrderId, float fAmount, int nPayWay, String strPayWayName) {
		mOrderId = strOrderId;
		mOrderAmount = fAmount;
		mPayWay = nPayWay;
		mPayWayName = strPayWayName;
	}

	public String getOrderId() { return mOrderId; }
	public float getOrderAmount() { return mOrderAmount; }
	public int getPayWay() { return mPayWay; }
	public String getPayWayName() { return mPayWayName; }
}
