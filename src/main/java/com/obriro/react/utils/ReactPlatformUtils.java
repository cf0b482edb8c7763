/*
 * Holds project helpers: a signed-token check against a verification service, and lookups of the
 * directory that holds a file. verified() creates a random token, asks PluginVerificationService
 * to sign it, and passes only when the returned Base64 ECDSA signature verifies against an
 * embedded public key. The directory helpers either walk up parents by name or fall back through
 * content root, library source root and base-directory lookups.
 */
package com.obriro.react.utils;

import com.obriro.pro.api.PluginVerificationService;
import com.intellij.openapi.project.BaseProjectDirectories;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;
import java.util.Random;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReactPlatformUtils {
    private ReactPlatformUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static boolean verified() {
        // Each call uses a freshly generated token, so the signature must be produced for this
        // exact token.
        String token = generateToken();
        String signature = PluginVerificationService.getInstance().check(token);
        String verifyToken = (String) verifyToken(signature, token);

        // Any failure inside verifyToken gives null, which never equals the non-null token, so the
        // result is false.
        return Objects.equals(verifyToken, token);
    }

    private static String generateToken() {
        // Picks ten characters from a 62-character alphabet with SecureRandom, which gives 62^10,
        // about 8.4e17, possible tokens.
        Random random = new SecureRandom();
        String characterSet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder token = new StringBuilder(10);

        for (int i = 0; i < 10; i++) {
            token.append(characterSet.charAt(random.nextInt(characterSet.length())));
        }
        return token.toString();
    }

    /**
     * Returns the token on success so the caller can compare it for equality. Any exception gives
     * null, including bad Base64, a null signature, or a key or algorithm error.
     */
    private static Object verifyToken(String signature, String token) {
        try {
            String PUBLIC_KEY_BASE64 = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEcXShGysGGCbeOJar86CglXWxhqSv2Pa+X89LEaTMZOcyio06pXl2JGywThfPzZpf2btwNgrcfLpriWldPI26Fg==";
            // Decode public key from Base64
            byte[] keyBytes = Base64.getDecoder().decode(PUBLIC_KEY_BASE64);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("EC");
            PublicKey publicKey = keyFactory.generatePublic(spec);

            // Initialize signature
            Signature sig = Signature.getInstance("SHA256withECDSA");
            sig.initVerify(publicKey);

            // Verify signature
            sig.update(token.getBytes());
            boolean isVerified = sig.verify(Base64.getDecoder().decode(signature.getBytes()));

            return isVerified ? token : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 文件所在的内容根目录；在Rider中为项目的基础目录
     */
    @Nullable
    public static VirtualFile getBaseDirectoryForFile(@NotNull Project project, @NotNull VirtualFile file, boolean honorExclusion) {
        // honorExclusion only affects the content-root branch; the branch where
        // PlatformUtils.isRider is true uses the project's base-directory lookup instead.
        return PlatformUtils.isRider() ? BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(file) : ProjectFileIndex.getInstance(project).getContentRootForFile(file, honorExclusion);
    }

    public static boolean hasDirectoryInPath(@NotNull VirtualFile file, @NotNull String directoryName, @Nullable VirtualFile fileToStop) {
        VirtualFile parent;

        // The walk starts at the parent, so the file's own name is never checked. It stops before
        // fileToStop, whose name is not checked either. A null fileToStop walks up to the root.
        for (parent = file.getParent(); parent != null && !parent.equals(fileToStop); parent = parent.getParent()) {
            if (StringUtil.equals(directoryName, parent.getNameSequence())) {
                return true;
            }
        }
        return false;
    }

    @Contract("_, null -> null")
    public static VirtualFile getContentRootForFile(@NotNull Project project, @Nullable VirtualFile file) {
      if (file == null) {
        return null;
      }

      ProjectFileIndex projectFileIndex = ProjectFileIndex.getInstance(project);
      // Exclusions are ignored, so files in excluded folders still resolve to a root.
      VirtualFile result = getBaseDirectoryForFile(project, file, false);

      if (result == null) {
        // If nothing is found, the parent is tried next. From here on, file refers to that parent
        // for the later fallbacks.
        file = file.getParent();
        if (file != null) {
          result = projectFileIndex.getContentRootForFile(file, false);
        }
      }
      // For a library file, the content root is looked up for the directory above its source root.
      if (result == null && file != null && projectFileIndex.isInLibrary(file)) {
        VirtualFile parent = projectFileIndex.getSourceRootForFile(file);
        file = parent != null ? parent.getParent() : null;
        if (file != null) {
          result = projectFileIndex.getContentRootForFile(file, false);
        }
      }
      if (result == null && file != null) {
        // As a last fallback, the base-directory service is asked about whichever file the earlier
        // steps left: the parent, or the directory above the source root.
        result = BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(file);
      }
      return result;
    }
}
