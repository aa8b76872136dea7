/*
 * Extends the AndroidX FileProvider without adding or overriding any behavior.
 */
package com.brilarix.remedi_mobile.nurse.common;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
