/*
 * Empty FileProvider subclass that inherits all of its behaviour from androidx.
 */
package ru.lormera.sos112ru.wrtc.update;

import androidx.core.content.FileProvider;

public class UpdateApkFileProvider extends FileProvider {
}
