/*
 * Static helpers that turn codes into display text, mostly Thai labels, plus a few checks:
 * deriving a policy type from a policy number, stripping agent prefixes from user names, decoding
 * a downscaled image, validating a 13-digit citizen number by its check digit, and testing session
 * expiry. The lookups compare a code against constants in order and return the label of the first
 * match. The String lookups return an empty string for null, and for unmatched codes give either
 * an empty string or the code itself, depending on the method.
 */
package galnenix.com.smk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import galnenix.com.smk.shared.Config;

import java.util.Date;

public class SpeedAppUtil {
	
	/**
	 * Unknown menu codes give an empty string.
	 */
	public static String getMenuDescByCode(int menuCode) {
		
		String result = "";
		
		if(menuCode==Config.MENU_MY_INSURANCE_ID) {
			result =  "กรมธรรม์ของฉัน";
		} else if(menuCode==Config.MENU_NEW_CLAIM_ACCIDENT_ID) {
			result =  "สร้างเคลมใหม่";
		} else if(menuCode==Config.MENU_VIEW_CLAIM_ACCIDENT_ID) {
			result =  "ดูรายการเคลม";
		} else if(menuCode==Config.MENU_DAMAGE_LIST_ID) {
			result =  "ดูรายการใบสั่งซ่อม";
		} else if(menuCode==Config.MENU_POLICY_RENEWAL_ID) {
			result =  "ต่ออายุกรมธรรม์";
		} else if(menuCode==Config.MENU_CAR_INSPECTION_ID) {
			result =  "ตรวจสภาพรถก่อนทำประกัน";
		} else if(menuCode==Config.MENU_LOGOUT_ID) {
			result =  "ออกจากระบบ";
		}
		
		return result ;
	}
	
	public static String getClaimTypeDescByCode(String claimCode) {
		
		String result = "";
		
		if(claimCode==null) return result;
		
		if(claimCode.equals(Config.CLAIM_TYPE_NORMAL)) {
			result =  "เคลมไม่มีคู่กรณี";
		} else if(claimCode.equals(Config.CLAIM_TYPE_SPEED)) {
			result =  "เคลมมีคู่กรณี";
		}
		
		return result;
	}
	
	public static String getPhototypeDescByCode(String phototypeId) {
		
		String result = "";
		
		if(phototypeId==null) return result;
		
		if(phototypeId.equals(Config.PHOTO_TYPE_AS_CAR_LICENSE_NO)) {
			result = "รูปป้ายทะเบียนรถ พร้อมผู้ขับขี่";
		} else if(phototypeId.equals(Config.PHOTO_TYPE_AS_DOCUMENT_DRIVER)) {
			result = "รูปใบขับขี่";
		} else if(phototypeId.equals(Config.PHOTO_TYPE_AS_CHASSIS)) {
			result = "รูปเลขคัสซี";
		} else if(phototypeId.equals(Config.PHOTO_TYPE_AS_DAMAGE)) {
			result = "รูปความเสียหายรถ";
		}
		
		return result;
	}
	
	public static String getClaimStatusDescByCode(String claimStatusId) {
		
		String result = "";
		
		if(claimStatusId==null) return result;
		
		if(claimStatusId.equals(Config.CLAIM_STATUS_AS_NEW)) {
			result = "แจ้งใหม่";
		} else if(claimStatusId.equals(Config.CLAIM_STATUS_AS_WAITING_PHOTO)) {
			result = "รอส่งรูปถ่าย";
		} else if(claimStatusId.equals(Config.CLAIM_STATUS_AS_VERIFYING)) {
			result = "รอตรวจสอบ";
		} else if(claimStatusId.equals(Config.CLAIM_STATUS_AS_CLOSED)) {
			result = "ออกใบสั่งซ่อมแล้ว";
		}
		
		return result;
	}
	
	public static String getClaimSpeedStatusDescByCode(String status) {
		
		String result = "";
		
		if(status==null) return result;
		
		if(status.equals(Config.CLAIM_SPEED_STATUS_AS_WAITING)) {
			result = "รอตรวจสอบ";
		} else if(status.equals(Config.CLAIM_SPEED_STATUS_AS_ACCEPT)) {
			result = "รับเรื่องแล้ว";
		} else if(status.equals(Config.CLAIM_SPEED_STATUS_AS_SEND)) {
			result = "เจ้าหน้าที่กำลังเดินทาง";
		} else if(status.equals(Config.CLAIM_SPEED_STATUS_AS_FINISH)) {
			result = "จบงานแล้ว";
		}
		
		return result;
	}
	
	public static String getPolicyStatusDescByCode(String policyStatusCode) {
		
		String result = "";
		
		if(policyStatusCode==null) return result;
		
		if(policyStatusCode.equals(Config.POLICY_STATUS_ACTIVED)) {
			result = "Active";
		} else if(policyStatusCode.equals(Config.POLICY_STATUS_CANCELED)) {
			result = "Cancel";
		} else if(policyStatusCode.equals(Config.POLICY_STATUS_PAID)) {
			result = "Paid";
		} else if(policyStatusCode.equals(Config.POLICY_STATUS_SENT)) {
			result = "Sent";
		} else if(policyStatusCode.equals(Config.POLICY_STATUS_WITHDAWN)) {
			result = "Withdraw";
		}
		
		return result;
	}
	
	/**
	 * Maps a two-letter abbreviation to the full Config policy status, which
	 * getPolicyStatusDescByCode can then turn into a label; unknown abbreviations give an empty
	 * string.
	 */
	public static String convertPolicyStatusByCodeAbbr(String abbr) {
		String status = "";
		
		if(abbr == null) return status;
		
		if(abbr.equals("AC")) {
			status = Config.POLICY_STATUS_ACTIVED;
		} else if(abbr.equals("CA")) {
			status = Config.POLICY_STATUS_CANCELED;
		} else if(abbr.equals("PA")) {
			status = Config.POLICY_STATUS_PAID;
		} else if(abbr.equals("SE")) {
			status = Config.POLICY_STATUS_SENT;
		} else if(abbr.equals("WI")) {
			status = Config.POLICY_STATUS_WITHDAWN;
		}
		
		return status;
	}
	
	public static String getSendDataStatusDescByCode(String status) {
		
		String result = "";
		
		if(status==null) return result;
		
		if(status.equals(Config.SEND_DATA_STATUS_AS_NEW)) {
			result = "ยังไม่ได้ส่งข้อมูล";
		} else if(status.equals(Config.SEND_DATA_STATUS_AS_COMPLETED)) {
			result = "ส่งข้อมูลสำเร็จ";
		} else if(status.equals(Config.SEND_DATA_STATUS_AS_FAILED)) {
			result = "Failed!! RESEND AGAIN";
		}
		
		return result;
	}
	
	/**
	 * Codes matching none of the four constants are returned unchanged rather than as an empty
	 * string, so any non-null input yields something to show.
	 */
	public static String getCarCheckStatusDescByCode(String carCheckCode) {
		
		String result = "";
		
		if(carCheckCode==null) return result;
		
		if(carCheckCode.equals(Config.CAR_CHECK_STATUS_AS_NEW)) {
			result = "Hold";
		} else if(carCheckCode.equals(Config.CAR_CHECK_STATUS_AS_HOLD)) {
			result = "Not pass";
		} else if(carCheckCode.equals(Config.CAR_CHECK_STATUS_AS_WAITING)) {
			result = "Waiting";
		} else if(carCheckCode.equals(Config.CAR_CHECK_STATUS_AS_APPROVED)) {
			result = "Pass";
		} else {
			result = carCheckCode;
		}
		
		return result;
	}
	
	/**
	 * As in getCarCheckStatusDescByCode, unmatched codes come back unchanged.
	 */
	public static String getRenewStatusDescByCode(String renewCode) {
		
		String result = "";
		
		if(renewCode==null) return result;
		
		if(renewCode.equals(Config.RENEW_POLICY_STATUS_AS_NEW)) {
			result = "New";
		} else if(renewCode.equals(Config.RENEW_POLICY_STATUS_AS_REJECT)) {
			result = "Reject";
		} else if(renewCode.equals(Config.CAR_CHECK_STATUS_AS_WAITING)) {
			result = "Waiting";
		} else if(renewCode.equals(Config.CAR_CHECK_STATUS_AS_APPROVED)) {
			result = "Approved";
		} else {
			result = renewCode;
		}
		
		return result;
	}
	
	public static String getRenewTypeDescByCode(String renewTypeCode) {
		
		String result = "";
		
		if(renewTypeCode==null) return result;
		
		if(renewTypeCode.equals(Config.RENEW_TYPE_AS_WITH_DETAILS)) {
			result = "รวม พรบ.";
		} else if(renewTypeCode.equals(Config.RENEW_TYPE_AS_WITHOUT_DETAILS)) {
			result = "ไม่รวม พรบ.";
		} else {
			result = renewTypeCode;
		}
		
		return result;
	}
	
	/**
	 * Reads the third character of the policy number: "0" gives POLICY_TYPE_COM, "1" gives
	 * POLICY_TYPE_VOLUNTEER_1, anything else POLICY_TYPE_VOLUNTEER; e.g. "XY1..." yields
	 * VOLUNTEER_1. A number shorter than three characters makes substring throw, which is caught
	 * and also falls back to POLICY_TYPE_VOLUNTEER.
	 */
	public static String getPolicyTypeFromPolicyNo(String policyNo) {
		
		String policyType = Config.POLICY_TYPE_VOLUNTEER;
		
		if(policyNo==null) return policyType;
		
		try {
			
			String strPolicyIndex = Utilities.nullToStr(policyNo).substring(2, 3);
			
			if("0".equals(strPolicyIndex)) {
				policyType = Config.POLICY_TYPE_COM;
			} else if("1".equals(strPolicyIndex)) {
				policyType = Config.POLICY_TYPE_VOLUNTEER_1;
			} else {
				policyType = Config.POLICY_TYPE_VOLUNTEER;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			policyType = Config.POLICY_TYPE_VOLUNTEER;
		}
		
		return policyType;
	}
	
	/**
	 * Both volunteer policy types share one set of document labels; any other non-null type uses
	 * the second set. A document id not in the chosen set gives an empty string.
	 */
	public static String getEPolicyDocumentDescByType(String policyType, int documentId) {
		
		String result = "";
		
		if(policyType==null) return result;
		
		if(Config.POLICY_TYPE_VOLUNTEER.equals(policyType) || Config.POLICY_TYPE_VOLUNTEER_1.equals(policyType)) {
			if(Config.E_POLICY_VOLUNTEER_TABLE==documentId) {
				
				result = "ตารางกรมธรรม์สมัครใจ";
				
			} else if(Config.E_POLICY_VOLUNTEER_CONDITION==documentId) {
				
				result = "เงื่อนไขกรมธรรม์สมัครใจ";
				
			} else if(Config.E_POLICY_VOLUNTEER_ROAD_SIDE==documentId) {
				result = "เอกสารช่วยเหลือฉุกเฉิน";
			}
		} else {

			
			if(Config.E_POLICY_COM_TABLE==documentId) {
				
				result = "ตารางกรมธรรม์ พรบ.";
				
			} else if(Config.E_POLICY_COM_CONDITION==documentId) {
			
				result = "เงื่อนไขกรมธรรม์ พรบ.";
				
			}
		}
		
		return result;
	}
	
	/**
	 * replaceAll removes every occurrence of each agent-type prefix followed by "1-", not just a
	 * leading one, and treats that text as a regular expression.
	 */
	public static String removePrefixUsername(String username) {
		
		String result = "";
		
		if(username==null) return result;
		
		result = Utilities.nullToStr(username).replaceAll(Config.AGENT_TYPE_AS_AG+"1-", "");
		result = result.replaceAll(Config.AGENT_TYPE_AS_GA+"1-", "");
		result = result.replaceAll(Config.AGENT_TYPE_AS_SP+"1-", "");
		
		return result;
	}
	
	/**
	 * Decodes twice: first with inJustDecodeBounds to read the image size without allocating
	 * pixels, then for real with a sample size. The scale is the smaller integer ratio, e.g. a
	 * 4000x3000 photo for a 1000x1000 target gives min(4, 3) = 3, so the result stays at least as
	 * large as the target on both sides; BitmapFactory may round the sample size down to a power
	 * of two. A ratio of 0 or 1 decodes at full size.
	 */
	public static Bitmap getResizedBitmap(int targetW, int targetH, String imagePath) {
		
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		return BitmapFactory.decodeFile(imagePath, bmOptions);
		
	}
	
	public static boolean isCitizenId(String citizenId) {
		
		boolean result = false;
		
		// Anything other than exactly 13 characters fails before any digit is parsed.
		if(citizenId==null||citizenId.length()!=13) return false;
		
		int sum=0;
		
		// split("") yields one element per digit, so id[0] to id[12] are the 13 digits.
		String[] id = Utilities.nullToStr(citizenId).split("");
		
		// Weights run from 13 for the first digit down to 2 for the twelfth; the thirteenth digit
		// is used only as the check digit.
		for (int i = 0; i < id.length - 1; i++) {
			
		    sum += Utilities.toInteger(id[i]) * (13-i);
		  
		}
		
		// The expected check digit is (11 - sum mod 11) mod 10, e.g. sum 100 gives mod 1, 11 - 1 =
		// 10 and 10 % 10 = 0, so the last digit must be 0; sum 112 gives mod 2 and check digit 9.
		float mod = sum % 11;
		int checkDigit = 11 - (int)mod;
		
		if (checkDigit % 10 == Utilities.toInteger(id[12])) {
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * A null expiry counts as expired; a system date equal to the expiry is not after it, so the
	 * session is still valid at that exact moment.
	 */
	public static boolean isUserSessionExpired(Date expiredDate) {
		
		if(expiredDate==null) return true;
		
		if(Utilities.getSystemDate().after(expiredDate)) return true;
		
		return false;
	}
	
}
