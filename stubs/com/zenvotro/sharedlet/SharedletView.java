// Stand-in for the host platform's view interface: what the host asks of a sharedlet's view.
package com.zenvotro.sharedlet;

import java.net.URL;

public interface SharedletView
{
  String getID();

  SharedletViewRenderer getRenderer(String MIMEType);

  void activate();

  void deactivate();

  void loadDocument(URL url);
}
