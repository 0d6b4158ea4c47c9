/*
 * Checks user-supplied account names, passwords and avatar image files against configurable rules
 * and reports the outcome as numeric codes from ErrorCode. Length bounds and regular expressions
 * are mutable fields with setters, so a caller can change the rules before validating.
 * validNameAndPwd chains the two field checks, and checkImageFomat runs a private extension parser
 * against the allowed format list.
 */
package com.ralmevel;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ralmevel.ErrorCode.ErrorType;

public class ClientValidSetting {
	
	/**
	 * Applied with matches(), so every character of the untrimmed name must be a letter, digit,
	 * underscore, at sign, dot or hyphen.
	 */
	private String nameRegex = "[a-zA-Z0-9_@.-]{3,32}$";
	
	private String pwdRegex = "[a-zA-Z0-9]{6,16}$"; 
	
	/**
	 * Checked against the trimmed length before the regex runs; the regex carries its own 3 to 32
	 * bound, so changing one without the other leaves the stricter one in force.
	 */
	private int nameMinLength = 3;
	private int nameMaxLength = 32;
	
	private int pwdMinLength = 6;
	private int pwdMaxLength = 16;
	
	/**
	 * Compared case-sensitively with an extension that getExtension has already lowercased, so
	 * entries must be lowercase to match.
	 */
	private String[] imageFormatLimit = {"jpeg","jpg","gif","png"};
	
	private Pattern pattern = null;
	private Matcher matcher = null;

	public String getNameRegex() {
		return nameRegex;
	}

	public void setNameRegex(String nameRegex) {
		this.nameRegex = nameRegex;
	}

	public String getPwdRegex() {
		return pwdRegex;
	}

	public void setPwdRegex(String pwdRegex) {
		this.pwdRegex = pwdRegex;
	}

	public int getNameMinLength() {
		return nameMinLength;
	}

	public void setNameMinLength(int nameMinLength) {
		this.nameMinLength = nameMinLength;
	}

	public int getNameMaxLength() {
		return nameMaxLength;
	}

	public void setNameMaxLength(int nameMaxLength) {
		this.nameMaxLength = nameMaxLength;
	}

	public int getPwdMinLength() {
		return pwdMinLength;
	}

	public void setPwdMinLength(int pwdMinLength) {
		this.pwdMinLength = pwdMinLength;
	}

	public int getPwdMaxLength() {
		return pwdMaxLength;
	}

	public void setPwdMaxLength(int pwdMaxLength) {
		this.pwdMaxLength = pwdMaxLength;
	}

	public String[] getImageFormatLimit() {
		return imageFormatLimit;
	}

	public void setImageFormatLimit(String[] imageFormatLimit) {
		this.imageFormatLimit = imageFormatLimit;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	public Matcher getMatcher() {
		return matcher;
	}

	public void setMatcher(Matcher matcher) {
		this.matcher = matcher;
	}

     /** 验证用户名
      * @param name 用户名
      * @return 符合规定返回0，否则返回错误码
      */
    public int validName(String name){
    	int code = 0;
		this.getPattern();
		this.getMatcher();
		
		// Length is measured after trimming but the regex sees the raw string: " abc" passes the
		// 3-character check, then fails the pattern on the space and yields INVALID_USERNAME
		// (102), while "ab" yields ERROR_SCOPE_USERNAME (105).
		if(name == null || name.trim().length() < getNameMinLength() || name.trim().length() > getNameMaxLength() ) {
			code = ErrorCode.getErrorCode(ErrorType.ERROR_SCOPE_USERNAME);
		}else if (!Pattern.compile(getNameRegex()).matcher(name).matches()) {
			code = ErrorCode.getErrorCode(ErrorType.INVALID_USERNAME);
		}else {
			code = ErrorCode.getErrorCode(ErrorType.SUCCESS);
		}
		return code;
	}

    /** 验证密码
     * @param pass 密码
     * @return 符合规定返回0，否则返回错误码
     */
    public int validPwd(String pass){
    	int code = 0;
		this.getPattern();
		this.getMatcher();
		
		if (pass == null || pass.trim().length() < getPwdMinLength() || pass.trim().length() > getPwdMaxLength() ) {
			code = ErrorCode.getErrorCode(ErrorType.ERROR_SCOPE_PASSWORD);
		} else if (!Pattern.compile(getPwdRegex()).matcher(pass).matches()) {
			code = ErrorCode.getErrorCode(ErrorType.INVALID_PASSWORD);
		}else {
			code = ErrorCode.getErrorCode(ErrorType.SUCCESS);
		}
		return code;
	}

	/** 验证用户名和密码
	 * @param name 用户名
	 * @param pass 密码
	 * @return 符合规定返回0，错误则返回错误码
	 */
	public int validNameAndPwd(String name, String pass) {
		int code = 0;
		// The password is checked only if the name passed, so the result is the first failure: a
		// bad name returns 105 or 102 even when the password is also bad.
		code = validName(name);
		if (code == ErrorCode.getErrorCode(ErrorType.SUCCESS)) {
			code = validPwd(pass);
			if (code == ErrorCode.getErrorCode(ErrorType.SUCCESS)) {
				code = ErrorCode.getErrorCode(ErrorType.SUCCESS);
			}
		}
		return code;
	}

	public boolean checkImageFomat(File imageFile){
		boolean existThisFomat = false;
		// Directories, names without an extension and extensions not in the list all give false;
		// "photo.JPG" becomes "jpg" and is accepted.
		if(!imageFile.isDirectory()){
			String[] imgs = getImageFormatLimit();
			String extension = getExtension(imageFile);
			if(extension != null){
				for(String img : imgs){
					if(extension.equals(img)){
						existThisFomat = true;
						break;
					}
				}
			}
		}
		return existThisFomat;
	}
	
	private String getExtension(File f) {
        String ext = null;
        String fileName = f.getName();
        int dotIndex = fileName.lastIndexOf('.');
        // A dot at index 0 or at the end yields no extension, so ".png" and "a." give null.
        if (dotIndex > 0 && dotIndex < fileName.length() - 1) {
            ext = fileName.substring(dotIndex + 1).toLowerCase();
        }
        return ext;
    }

}
