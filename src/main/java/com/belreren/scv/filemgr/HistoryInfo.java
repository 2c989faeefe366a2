/*
 * Mutable record of one recently read file; the page and file name change through setters after
 * construction.
 */
package com.belreren.scv.filemgr;

/**
 * 최근 읽어본 파일 정보 (type 은 FileManager.FileType 이름)
 */
public class HistoryInfo {
	private String type_;
	private String fullPath_;
	private String fileName_;
	/**
	 * Public as well as reachable through the getter and setPage, so callers may write it
	 * directly.
	 */
	public int currPage_;
	public int totalPage_;

	public HistoryInfo(String type, String fullPath, String fileName, int currPage, int totalPage) {
		type_ = type;
		fullPath_ = fullPath;
		fileName_ = fileName;
		currPage_ = currPage;
		totalPage_ = totalPage;
	}

	public String getType() {
		return type_;
	}

	public String getFullPath() {
		return fullPath_;
	}

	public String getFileName() {
		return fileName_;
	}

	public int getCurrPage() {
		return currPage_;
	}

	public int getTotalPage() {
		return totalPage_;
	}

	/**
	 * No range check against totalPage_.
	 */
	public void setPage(int page) {
		currPage_ = page;
	}

	public void setFileName(String fileName) {
		fileName_ = fileName;
	}
}
