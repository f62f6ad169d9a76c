/*
 * Holds int IDs for error messages as constants inside the nested ErrorIds class. The number in
 * each constant's name ties it to one error code. Nothing else is defined here.
 */
package us.fc2.portal.api;

/**
 * エラーメッセージのリソースID。
 */
public final class ResourceIds {
	/**
	 * Constants are grouped by the first three digits of their code. For example, 101 comes with
	 * 10101 through 10109.
	 */
	public static final class ErrorIds {
	  public static final int fc2_id_error_101 = 2131165269;
	  public static final int fc2_id_error_10101 = 2131165270;
	  public static final int fc2_id_error_10102 = 2131165271;
	  public static final int fc2_id_error_10103 = 2131165272;
	  public static final int fc2_id_error_10104 = 2131165273;
	  public static final int fc2_id_error_10105 = 2131165274;
	  public static final int fc2_id_error_10106 = 2131165275;
	  public static final int fc2_id_error_10107 = 2131165276;
	  public static final int fc2_id_error_10108 = 2131165277;
	  public static final int fc2_id_error_10109 = 2131165278;

	  public static final int fc2_id_error_102 = 2131165279;
	  public static final int fc2_id_error_10201 = 2131165280;
	  public static final int fc2_id_error_10202 = 2131165281;
	  public static final int fc2_id_error_10203 = 2131165282;
	  public static final int fc2_id_error_10204 = 2131165283;
	  public static final int fc2_id_error_10205 = 2131165284;

	  /**
	   * The 103 group has constants only for 10301, 10303 to 10306, 10308 and 10309.
	   */
	  public static final int fc2_id_error_103 = 2131165285;
	  public static final int fc2_id_error_10301 = 2131165286;
	  public static final int fc2_id_error_10303 = 2131165287;
	  public static final int fc2_id_error_10304 = 2131165288;
	  public static final int fc2_id_error_10305 = 2131165289;
	  public static final int fc2_id_error_10306 = 2131165290;
	  public static final int fc2_id_error_10308 = 2131165291;
	  public static final int fc2_id_error_10309 = 2131165292;

	  public static final int fc2_id_error_104 = 2131165293;
	  public static final int fc2_id_error_105 = 2131165294;
	  public static final int fc2_id_error_106 = 2131165295;
	  public static final int fc2_id_error_107 = 2131165296;
	  public static final int fc2_id_error_108 = 2131165297;
	  public static final int fc2_id_error_109 = 2131165298;
	  /**
	   * Values rise by one in declaration order, except for one gap. 110 is one past the value of
	   * the 11 entry declared below, not one past 109.
	   */
	  public static final int fc2_id_error_110 = 2131165300;
	  public static final int fc2_id_error_111 = 2131165301;

	  /**
	   * Its value sits between those of 109 and 110, although it is declared after 111.
	   */
	  public static final int fc2_id_error_11 = 2131165299;
	  
	  public static final int fc2_id_error_41 = 2131165302;
	  public static final int fc2_id_error_43 = 2131165303;
	  
	  public static final int fc2_id_error_51 = 2131165304;
	  

	  /**
	   * Has the highest value in the class.
	   */
	  public static final int fc2_id_error_999 = 2131165305;
	}
}
