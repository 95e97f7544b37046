/*
 * Stand-in for UC's game SDK, which this build can't have: the game's parameters for init.
 */
package cn.uc.gamesdk.open;

public class GameParamInfo {
	private int mCpId;
	private int mGameId;
	private int mServerId;
	private boolean mEnablePayHistory;
	private boolean mEnableUserChange;
	private UCOrientation mOrientation;

	public void setCpId(int nCpId) { mCpId = nCpId; }
	public int getCpId() { return mCpId; }
	public void setGameId(int nGameId) { mGameId = nGameId; }
	public int getGameId() { return mGameId; }
	public void setServerId(int nServerId) { mServerId = nServerId; }
	public int getServerId() { return mServerId; }
	public void setEnablePayHistory(boolean bEnable) { mEnablePayHistory = bEnable; }
	public void setEnableUserChange(boolean bEnable) { mEnableUserChange = bEnable; }
	public void setOrientation(UCOrientation orientation) { mOrientation = orientation; }
	public UCOrientation getOrientation() { return mOrientation; }
}
