window.gameBooted = true;
window.gameUpdated = '1.0.1';
