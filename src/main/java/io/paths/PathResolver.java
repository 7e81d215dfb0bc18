/*
 * Asks PathUtils for a relative path between basePath and resolvePath's parent directory,
 * returning basePath unchanged when that yields null.
 */
package io.paths;

import io.files.PathUtils;

import java.io.File;

public abstract class PathResolver {
    public String resolvePath(String basePath, String resolvePath) {
        String relativePath = PathUtils.getRelativePath(new File(basePath),
                new File(PathUtils.getParentPath(resolvePath)));
        return relativePath != null ? relativePath : basePath;
    }
}
