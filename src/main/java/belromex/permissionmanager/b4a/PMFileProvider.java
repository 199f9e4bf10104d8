package belromex.permissionmanager.b4a;

import androidx.core.content.FileProvider;

/** The provider of PermissionsManagerFileProvider's content:// URIs, declared in the manifest. */
public class PMFileProvider extends FileProvider {
}
