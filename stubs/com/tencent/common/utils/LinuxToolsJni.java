// Stand-in for the host browser's LinuxToolsJni, whose native library is not here: chmod is done
// through java.nio's POSIX permissions instead.
package com.tencent.common.utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

public class LinuxToolsJni {
    /** Whether Chmod works; the Java version needs no library to load. */
    public static boolean gJniloaded = true;

    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ,
    };

    /** Sets the permissions of path to an octal mode such as "755"; 0 on success, -1 on failure. */
    public int Chmod(String path, String mode) {
        try {
            int bits = Integer.parseInt(mode, 8);
            Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
            for (int i = 0; i < BITS.length; i++) {
                if ((bits & (1 << i)) != 0) {
                    perms.add(BITS[i]);
                }
            }
            Files.setPosixFilePermissions(Paths.get(path), perms);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
