// MobileFrame app bundle (stub): marks the page as running inside the app.
window.MobileFrameApp = { name: "MobileFrame", bundle: "stub" };
