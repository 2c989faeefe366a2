// Stand-in for lib7z's extract callback type (no registry serves lib7z); the one caller passes null.
package com.hzy.lib7z;

public interface IExtractCallback {
}
