/*
 * Shared constants for list edits: result code 11, operation types 1 to 3 for add, edit and
 * delete, and three extra keys.
 */
package cn.bratania.sports.plank.common;

public final class ListModify
{
	// 修改日记列表成功返回码
	public static final int RESULT_EDIT_LIST = 11;

	public static final int Add = 1;
	public static final int Edit = 2;
	public static final int Delete = 3;

	public static final String ID = "ID";
	public static final String TYPE = "TYPE";
	public static final String DATA = "DATA";
}
